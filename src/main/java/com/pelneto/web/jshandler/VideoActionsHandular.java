/*
 * Declares the callbacks a video page sends to its host: page and script load, share, entity, save
 * and delete taps, video taps, pull-to-refresh toggles, and running JavaScript.
 */
package com.pelneto.web.jshandler;

public interface VideoActionsHandular {

	public void onJsLoaded(String text);

	public void onPageLoaded();

	public void onShareClick(String text);

	public void onEntityLinkTap(String text);

	public void onDeleteStoryTap(String text);

	public void onSaveStoryTap(String text);

	public void onVideoTap(String text);

	public void onEnableViewPTR(String text);

	public void onDisableViewPTR(String text);

	public void onShareTap(String text);
	public void evaluateJS(String jsData, String script);
}
