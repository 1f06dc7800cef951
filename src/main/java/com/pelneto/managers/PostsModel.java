/*
 * Thin wrapper that looks up an account's posts magazine through MagazineRepository, passing the
 * user id given at creation. getInstance builds a new object on each call and nothing is cached
 * here. getArticlePost is the same lookup under another name.
 */
package com.pelneto.managers;

import com.pelneto.cards.MagazineRepository;
import com.pelneto.data.ArticlePost;

/**
 * The posts channel of an account (the magazine its stories are posted to, under the account's
 * id), as seen by a user in a language: taken from the kept magazines, or from the server
 * through MagazineRepository.
 */
public class PostsModel
{
    private final String userId;
    private final String language;

    private PostsModel(String userId, String language)
    {
        this.userId = userId;
        this.language = language;
    }

    public static PostsModel getInstance(String userId, String language)
    {
        return new PostsModel(userId, language);
    }

    public ArticlePost getPost(String accountId)
    {
        return MagazineRepository.getInstance().getMagazine(accountId, userId);
    }

    public ArticlePost getArticlePost(String accountId)
    {
        return getPost(accountId);
    }
}
