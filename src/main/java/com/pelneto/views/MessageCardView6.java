/*
 * Builds a feed card that shows a title, message text, an optional icon and action controls for
 * error, message and retry states. Every constructor ends in bindArguments, which inflates
 * message_card_layout into this view, stores the texts and icon key, and calls setupViews to look
 * up the children and choose which controls are visible and clickable. bindData must run after
 * construction and after any setType call: it fills the texts for the card type, loads the icon
 * and applies the day or night theme. onClick routes taps to the listener that the chosen
 * constructor supplied, and each optional control is made visible only by the constructor that
 * also sets its listener.
 */
package com.pelneto.views;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.pelneto.R;
import com.pelneto.activities.FollowActivity;
import com.pelneto.activities.ui.CustomTextView;
import com.pelneto.cards.SettingsModel;
import com.pelneto.images.GlideApi;
import com.pelneto.listeners.DiscoverListener;
import com.pelneto.listeners.RefreshListener;
import com.pelneto.listeners.TickListener;
import com.pelneto.util.ApiUrls;

public class MessageCardView6 extends FeedCardView implements View.OnClickListener {
	private Button button1, button2;
	private String title, subtitle, imageKey;
	private ImageView imageView;
	/**
	 * Defaults to ERROR_CARD, so bindData shows the error layout unless setType is called first.
	 */
	private CardType cardType = CardType.ERROR_CARD;
	private CustomTextView messageText;
	private CustomTextView titleText;
	private CustomTextView writeStoriesText;

	/**
	 * Read only by bindData for MESSAGE_CARD; the other card types set button1's visibility
	 * themselves.
	 */
	public boolean showButton = false;

	/**
	 * Kept from bindArguments so applyTheme can resolve the tint color resource.
	 */
	Context context;

	private CustomTextView discoverText;
	private LinearLayout discoverButton;
	private LinearLayout retryLayout;

	private CustomTextView signinText;


	/**
	 * The inflate call passes this card as the root and attaches to it, so the returned view is
	 * this card itself, which is why the cast to FeedCardView holds.
	 */
	private FeedCardView rootLayout;

	private LinearLayout signinButton;

	/**
	 * Stays -1 unless the DiscoverListener constructor passes a type; setupViews shows the
	 * discover button only for the FollowActivity types it lists.
	 */
	private int actionType = -1;



	public enum CardType {
		ERROR_CARD, MESSAGE_CARD, RETRY_CARD
	}

	/**
	 * A null or empty key returns at once, leaving the image visibility that setupViews chose.
	 * Otherwise the icon is tinted light gray, known keys (matched ignoring case) map to bundled
	 * vector drawables, and any other key is treated as a path under ApiUrls.baseUrl() and loaded
	 * by Glide; for example "NOINTERNET" gives ic_no_internet.
	 */
	public void loadIcon(String icon){

		if(TextUtils.isEmpty(icon))
			return;

		imageView.setVisibility(View.VISIBLE);

		int tintColor=ContextCompat.getColor(getContext(), R.color.light_gray);
		if(SettingsModel.getInstance().getSettings().isNightModeEnabled()) {
			tintColor = ContextCompat.getColor(getContext(), R.color.light_gray);
			// In night mode the icon is also drawn at half opacity.
			imageView.setAlpha(0.5f);
		}
		// SRC_ATOP paints the tint only over the icon's opaque pixels, so bundled and remote
		// images both become single-color shapes.
		PorterDuffColorFilter porterDuffColorFilter=new PorterDuffColorFilter(tintColor, PorterDuff.Mode.SRC_ATOP);
		imageView.setColorFilter(porterDuffColorFilter);


		// built-in keys map to bundled drawables, anything else is a server image path
		if(icon.equalsIgnoreCase("likedstories")){
			androidx.vectordrawable.graphics.drawable.VectorDrawableCompat luz=androidx.vectordrawable.graphics.drawable.VectorDrawableCompat.create(getResources(),R.drawable.ic_action_like,null);
			imageView.setImageDrawable(luz);
		}else if(icon.equalsIgnoreCase("publishedstories")){
			androidx.vectordrawable.graphics.drawable.VectorDrawableCompat luz=androidx.vectordrawable.graphics.drawable.VectorDrawableCompat.create(getResources(),R.drawable.ic_action_like,null);
			imageView.setImageDrawable(luz);
		}else if(icon.equalsIgnoreCase("followingpage")){
			androidx.vectordrawable.graphics.drawable.VectorDrawableCompat luz=androidx.vectordrawable.graphics.drawable.VectorDrawableCompat.create(getResources(),R.drawable.ic_action_default_user,null);
			imageView.setImageDrawable(luz);
		}else if(icon.equalsIgnoreCase("followerspage")){
			androidx.vectordrawable.graphics.drawable.VectorDrawableCompat luz=androidx.vectordrawable.graphics.drawable.VectorDrawableCompat.create(getResources(),R.drawable.ic_action_default_user,null);
			imageView.setImageDrawable(luz);
		}else if(icon.equalsIgnoreCase("discoverfacebookpage")){
			androidx.vectordrawable.graphics.drawable.VectorDrawableCompat luz=androidx.vectordrawable.graphics.drawable.VectorDrawableCompat.create(getResources(),R.drawable.ic_action_default_user,null);
			imageView.setImageDrawable(luz);
		}else if(icon.equalsIgnoreCase("discovercontactpage")){
			androidx.vectordrawable.graphics.drawable.VectorDrawableCompat luz=androidx.vectordrawable.graphics.drawable.VectorDrawableCompat.create(getResources(),R.drawable.ic_action_default_user,null);
			imageView.setImageDrawable(luz);
		}else if(icon.equalsIgnoreCase("noInternet")){
			androidx.vectordrawable.graphics.drawable.VectorDrawableCompat luz=androidx.vectordrawable.graphics.drawable.VectorDrawableCompat.create(getResources(),R.drawable.ic_no_internet,null);
			imageView.setImageDrawable(luz);
		} else{

			// A key such as "img/a.png" becomes baseUrl() followed by "img/a.png", with no
			// separator added.
			String iconurl= ApiUrls.baseUrl() + icon;

			GlideApi.getRequestManager(imageView.getContext()).load(iconurl).into(imageView);
		}
	}



	/**
	 * Colors the texts, buttons and background for the given mode. tintColor holds a color
	 * resource id rather than a resolved color; it is resolved with the stored context when
	 * applied to the discover and sign-in texts.
	 */
	public void applyTheme(boolean isNightMode) {


		int titleColor;
		int messageColor;
		int bgColor;
		int tintColor;
		if (isNightMode) {

			titleColor = ContextCompat.getColor(getContext(), R.color.feed_refresher_text_dark);
			messageColor = ContextCompat.getColor(getContext(), R.color.discoverpage_night_smalltext);

			bgColor = ContextCompat.getColor(getContext(), R.color.recycle_bg_dark);

			discoverButton.setBackgroundResource(R.drawable.follow_night_button);
			signinButton.setBackgroundResource(R.drawable.follow_night_button);

			tintColor= R.color.White;

		} else {

			titleColor = ContextCompat.getColor(getContext(), R.color.feed_refresher_text_light);
			messageColor = ContextCompat.getColor(getContext(), R.color.discoverpage_smalltext);



			bgColor = ContextCompat.getColor(getContext(), R.color.recycle_bg_light);

			discoverButton.setBackgroundResource(R.drawable.follow_button);
			signinButton.setBackgroundResource(R.drawable.follow_button);

			tintColor= R.color.primaryColor;
		}

		discoverText.setTextColor(ContextCompat.getColor(context, tintColor));
		signinText.setTextColor(ContextCompat.getColor(context, tintColor));


		messageText.setTextColor(messageColor);
		titleText.setTextColor(titleColor);

		// Clearing first makes setBackgroundColor install a new ColorDrawable instead of changing
		// the color of a ColorDrawable the layout may already have.
		rootLayout.setBackground(null);
		rootLayout.setBackgroundColor(bgColor);
	}

	/**
	 * The ERROR card always hides the image and shows button1; the RETRY card shows the retry row,
	 * makes it clickable and hides button1; the MESSAGE card shows button1 only when showButton is
	 * true. The theme is applied after the texts are set, and the card is then stretched to fill
	 * its parent in both directions.
	 */
	@Override
	public void bindData() {
		if (cardType == CardType.MESSAGE_CARD) {
			loadIcon(imageKey);
			titleText.setText(title);
			messageText.setText(subtitle);
			if (showButton)
				button1.setVisibility(View.VISIBLE);
			else button1.setVisibility(View.GONE);
		} else if (cardType == CardType.ERROR_CARD) {
			titleText.setText(title);
			messageText.setText(subtitle);
			button1.setVisibility(View.VISIBLE);
			imageView.setVisibility(View.GONE);
		}else if(cardType==CardType.RETRY_CARD){
			loadIcon(imageKey);
			titleText.setText(title);
			messageText.setText(subtitle);
			retryLayout.setVisibility(View.VISIBLE);
			retryLayout.setOnClickListener(this);
			button1.setVisibility(View.GONE);

		}
		applyTheme(isNightMode());

		LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
		rootLayout.setLayoutParams(params);
	}

	/**
	 * Taps go by view id; button1 and any id not listed fall to the default branch and call
	 * onRetry on the handler from getMessageCardHandler, the same as the retry row.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.discover_button:
				discoverListener.onDiscoverClicked();
				break;
			case R.id.retry_text_layout:
				getMessageCardHandler().onRetry();
				break;
			case R.id.signin_button:
				signinListener.onTick();
				break;

			case R.id.write_stories:
				writeListener.onRefresh();
				break;

			default:
				getMessageCardHandler().onRetry();
		}
	}

	/**
	 * Only stores the type; it takes effect on the next bindData call.
	 */
	public void setType(CardType type) {
		this.cardType = type;
	}

	/**
	 * Callback with a single retry hook.
	 */
	public interface MessageCardListener {
		void onRetry();

	}


	/**
	 * Plain card with no write-stories link, no sign-in button and actionType -1, so the discover
	 * button stays hidden as well.
	 */
	public MessageCardView6(Context context, String title, String subtitle, String imageKey) {
		super(context);
		initialize(context, null, 0, title, subtitle, imageKey, false,false);
	}


	/**
	 * Always passes -1 as the button type, so cards built this way never show the discover button.
	 */
	private void initialize(Context context, AttributeSet attrs, int defStyleAttr, String title,
	                        String subtitle, String imageKey, boolean showWriteStory,boolean showSigninButton) {
		bindArguments(context, attrs, defStyleAttr, title, subtitle, imageKey, -1,showWriteStory,showSigninButton);
	}


	/**
	 * actionType is stored before setupViews because setupViews reads it to decide on the discover
	 * button. The view fields are assigned only in setupViews, so nothing may touch them before
	 * this runs.
	 */
	private void bindArguments(Context context, AttributeSet attrs, int defStyleAttr, String title,
	                           String subtitle, String imageKey, int buttonType , boolean showWriteStory,boolean showSigninButton) {
		this.context = context;
		rootLayout = (FeedCardView) LinearLayout.inflate(context, R.layout.message_card_layout, this);
		this.subtitle = subtitle;
		this.title = title;
		this.imageKey = imageKey;
		this.actionType = buttonType;

		// Visibility depends on whether each value is empty: a null or empty title hides the title
		// text, and a missing image key hides the image.
		setupViews(!TextUtils.isEmpty(this.title), !TextUtils.isEmpty(this.subtitle), !TextUtils.isEmpty(this.imageKey), showWriteStory,showSigninButton);
	}


	DiscoverListener discoverListener;


	/**
	 * The listener is stored after the views are set up; clicks are only delivered once the card
	 * is on screen.
	 */
	public MessageCardView6(Context context, String title, String subtitle, String imageKey, int type, DiscoverListener discoverListener) {
		super(context);
		bindArguments(context, null, 0, title, subtitle, imageKey, type,false,false);
		this.discoverListener = discoverListener;
	}

	/**
	 * Looks up every child view and sets its initial visibility and click handling from the flags
	 * and from actionType. Controls that are hidden also get a null listener.
	 */
	private void setupViews(boolean showTitle, boolean isSubtitleEnabled,
	                        boolean isImageEnabled, boolean isWriteStoriesEnabled, boolean isSignInEnabled) {
		titleText = (CustomTextView) findViewById(R.id.message_card_title);
		LinearLayout messageCardTextWrapper = (LinearLayout) findViewById(R.id.message_card_text_wrapper);

		LinearLayout messageContainer= (LinearLayout) findViewById(R.id.message_container);
		discoverButton= (LinearLayout) findViewById(R.id.discover_button);
		retryLayout= (LinearLayout) findViewById(R.id.retry_text_layout);
		ImageView icon= (ImageView) findViewById(R.id.discover_icon);
		discoverText= (CustomTextView) findViewById(R.id.discover_text);

		if (!showTitle) {
			titleText.setVisibility(View.GONE);
		} else {
			titleText.setVisibility(View.VISIBLE);
		}



		messageText = (CustomTextView) findViewById(R.id.message_card_text);
		if (!isSubtitleEnabled) {
			messageText.setVisibility(View.GONE);
		} else {
			messageText.setVisibility(View.VISIBLE);
		}
		imageView = (ImageView) findViewById(R.id.message_card_image);
		if (!isImageEnabled) {
			imageView.setVisibility(View.GONE);
		} else {
			imageView.setVisibility(View.VISIBLE);
		}



		writeStoriesText= (CustomTextView) findViewById(R.id.write_stories);

		if (isWriteStoriesEnabled) {
			writeStoriesText.setVisibility(View.VISIBLE);
			// setPaintFlags replaces all paint flags with the underline flag alone.
			writeStoriesText.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
			writeStoriesText.setOnClickListener(this);
		} else {
			writeStoriesText.setVisibility(View.GONE);
		}


		signinButton= (LinearLayout) findViewById(R.id.signin_button);
		signinText= (CustomTextView) findViewById(R.id.signin_text);

		if (isSignInEnabled) {
			signinButton.setVisibility(View.VISIBLE);
			signinButton.setOnClickListener(this);
		} else {
			signinButton.setVisibility(View.GONE);
			signinButton.setOnClickListener(null);
		}





		button1 = (Button) findViewById(R.id.message_card_button1);
		button2 = (Button) findViewById(R.id.message_card_button2);
		button1.setOnClickListener(this);
		// button2 is always hidden and never gets a listener.
		button2.setVisibility(View.GONE);

		if(actionType==FollowActivity.TYPE_FOLLOWING || actionType==FollowActivity.TYPE_FOLLOWERS ||actionType==FollowActivity.TYPE_EXTRA_SEVEN){
			discoverButton.setVisibility(View.VISIBLE);
			discoverButton.setOnClickListener(this);


		}else{
			discoverButton.setVisibility(View.GONE);
			discoverButton.setOnClickListener(null);
		}
	}

	RefreshListener writeListener;
	/**
	 * The fragment is cast to RefreshListener, so passing one that does not implement it throws
	 * ClassCastException.
	 */
	public MessageCardView6(Context context, String title, String subtitle, String imageKey, boolean showAddStoryButton, Fragment fragment) {
		super(context);
		initialize(context, null, 0, title, subtitle, imageKey,showAddStoryButton,false);
	this.writeListener= (RefreshListener) fragment;
	}

	/**
	 * Only this constructor shows the sign-in button, and it also supplies the TickListener that
	 * onClick calls for it.
	 */
	public MessageCardView6(Context context, String title, String subtitle, String imageKey, TickListener tickListener) {
	super(context);
	initialize(context, null, 0, title, subtitle, imageKey,false,true);
	this.signinListener=tickListener;
	}

	TickListener signinListener;
}
