/*
 * Empty abstract base type that declares no fields or methods.
 */
package com.pelneto.model;

public abstract class Model {
}
