package com.pelneto.managers;

/**
 * Posts by id.
 */
public class PostsModel
{
}
