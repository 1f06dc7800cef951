/*
 * Holds one shared set of prompts for the current activity and picks which one, if any, to show
 * next. getInstance creates the instance or rebinds it, and registerPrompts rebuilds the list in
 * priority order. Callers use incrementActiveCount and resetCounter to limit a session to one
 * prompt.
 */
package com.pelneto.promo;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public class PromptManager {

    private static PromptManager instance;
    private boolean ready;
    private Activity activity;
    InAppReviewPrompt reviewPrompt;
    InAppUpdate updatePrompt;
    NotificationPrompt notificationPrompt;
    SharePopup sharePrompt;
    List<Prompt> prompts = new ArrayList<>();
    int activePromptCount = 0;

    private PromptManager(Activity activity) {
        this.activity = activity;
        registerPrompts();
    }

    /**
     * Later calls return the same instance; when a different activity is passed, the instance and
     * its prompts are rebound to that activity.
     */
    public static PromptManager getInstance(Activity activity) {
        synchronized (PromptManager.class) {
            if (instance == null) {
                synchronized (PromptManager.class) {
                    instance = new PromptManager(activity);
                }
            } else if (instance.activity != activity) {
                instance.activity = activity;
                instance.prompts.clear();
                instance.registerPrompts();
            }
            return instance;
        }
    }

    /**
     * The list order is the priority order: notification, update, review, share. On rebinding, the
     * new NotificationPrompt reloads its stored count and time.
     */
    private void registerPrompts() {
        notificationPrompt = new NotificationPrompt(activity);
        updatePrompt = new InAppUpdate(activity);
        sharePrompt = new SharePopup(activity);
        reviewPrompt = new InAppReviewPrompt(activity);

        prompts.add(notificationPrompt);
        prompts.add(updatePrompt);
        prompts.add(reviewPrompt);
        prompts.add(sharePrompt);
    }

    public InAppUpdate getUpdatePrompt() {
        return updatePrompt;
    }

    public boolean isReady() {
        return ready;
    }

    public void setReady(boolean ready) {
        this.ready = ready;
    }

    public void incrementActiveCount() {
        activePromptCount++;
    }

    /**
     * Called when the app's last activity closes: the next session starts with no prompt shown,
     * so it may offer one again.
     */
    public static void resetCounter() {
        synchronized (PromptManager.class) {
            if (instance != null) {
                instance.activePromptCount = 0;
                instance.ready = false;
            }
        }
    }

    /**
     * Returns null once any prompt has been counted as active, but nextPrompt does not count one
     * itself. Otherwise it scans in list order and stops at the first shouldShow that returns
     * true, so later prompts are never asked. This matters because InAppReviewPrompt.shouldShow
     * writes its first timestamp only when it is reached. With no match, it returns a base Prompt
     * with a null context, whose show does nothing.
     */
    public Prompt nextPrompt() {

        if (activePromptCount >= 1) {
            return null;
        }

        Prompt defaultPrompt = new Prompt(null);
        Prompt prompt = defaultPrompt;

        for (Prompt p: prompts) {
            if (p.shouldShow()) {
                prompt = p;
                break;
            }
        }
        return prompt;
    }


}
