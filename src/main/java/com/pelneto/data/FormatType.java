package com.pelneto.data;

/**
 * The format a magazine's stories are asked for in; NONE asks for no special format.
 */
public enum FormatType {
    NONE
}
