package com.garrotor.droid.adwrapper.v2;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.garrotor.capi.DisplayBlock;
import com.garrotor.capi.UserPreferences;
import com.garrotor.droid.core.R;
import com.garrotor.droid.ads.common.AppLogger;
import com.garrotor.droid.foxwogx.managers.ManagedBlock;
import com.garrotor.droid.foxwogx.v2.flexibleui.cssviews.CssImageButton;
import com.garrotor.droid.foxwogx.v2.fragments.StaticLinkFragment;
import com.garrotor.droid.foxwogx.v2.weather.WeatherIconView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CommentsActivity extends BaseActivity
{
    private static final String FRAGMENT_TAG = "urlcontent";
	
    /**
     * Parameter that provides link to content (story) opened in WebView
     */
	private static final String EXTRA_STORY_URL = "CommentsActivity.StoryUrl"; //$NON-NLS-1$
	
    private static final String EXTRA_STORY_TITLE = "CommentsActivity.StoryTitle"; //$NON-NLS-1$
	
	/**
	 * Title of related content (story) opened in WebView
	 */
	private String storyTitle;
	
	/**
	 * URL for story, for which comments should be displayed
	 */
	private String storyUrl;
	
	private AppLogger logger;
	
	private StaticLinkFragment contentFragment;
	
    private String disqusForum;
	private String facebookAppId; 

	private View linkButtonsContainer;

	/**
	 * intentId is stored under the key that blockProvider.getCacheId() reads back in onAfterCreate.
	 */
	public static Intent createIntent(String flipperStory, String linkUrl, String intentId, Context returnContext)
	{
		Intent intent = new Intent(returnContext, CommentsActivity.class);
		intent.putExtra(EXTRA_STORY_TITLE, flipperStory);
		intent.putExtra(EXTRA_STORY_URL, linkUrl);
		intent.putExtra("ContentApiManager.VerveActivityCacheId", intentId);
		return intent;
	}

	public String buildCommentsHtml()
	{
		// Returns an empty string when neither Disqus nor Facebook is configured. Disqus wins when
		// both are set. The title and URL are HTML-escaped for the page's attributes.
		// A null title or URL substitutes an empty string.
		String commentsHtmlTemplate = "";
		if (disqusForum != null) {
            String html = VerveUtils.readAssetText("v2_disqus_comments.html");
            commentsHtmlTemplate = html.replace("###FORUMNAME###", disqusForum)
                    .replace("###THREADTITLE###", storyTitle != null ? TextUtils.htmlEncode(storyTitle) : "")
                    .replace("###THREADURL###", storyUrl != null ? TextUtils.htmlEncode(storyUrl) : "");
        }
        else if (facebookAppId != null) {
		    String html = VerveUtils.readAssetText("v2_facebook_comments.html");
		    commentsHtmlTemplate = html.replace("###FACEBOOKAPPID###", facebookAppId)
		            .replace("###THREADURL###", storyUrl != null ? TextUtils.htmlEncode(storyUrl) : "");
		}

		return commentsHtmlTemplate;
	}

	public View getLinkButtonsContainer()
	{
		return linkButtonsContainer;
	}

	@Override
	public Object getCustomService(String name)
	{
		return contentFragment != null ? contentFragment.getCustomService(name) : null;
	}

	@Override
	public void onBackPressed()
	{
		if (!contentFragment.handleBack())
			finish();
	}

	@Override
	protected void onAfterCreate(Bundle savedInstanceState)
	{
		super.onAfterCreate(savedInstanceState);
		setContentView(R.layout.browser_activity);

		logger = VerveApplication.getInstance().getLogger();
		// The cache id is read from the intent only when getCacheId() is called. The block it points
		// to is loaded at the end of onAfterCreate for reporting.
		ManagedBlock blockProvider = new ManagedBlock() {
			@Override
			public String getCacheId() {
				return getIntent().getStringExtra("ContentApiManager.VerveActivityCacheId");
			}
		};


        UserPreferences prefs = VerveApplication.getInstance().getConfigManager().getUserPreferences();
        disqusForum = prefs.getString("disqus_comments", null);
        facebookAppId = getString(R.string.facebook_app_id);
        String commentFormatter = prefs.getString("comment_url_formatter", null);

		storyTitle = getIntent().getStringExtra(EXTRA_STORY_TITLE);
		// storyUrl is rewritten here, before logging. buildCommentsHtml reads this rewritten value, so
		// it depends on onAfterCreate having run.
		storyUrl = getStoryUrl(commentFormatter, getIntent().getStringExtra(EXTRA_STORY_URL));
		logger.d("CommentsActivity-onVCreate", "Story url:  " + storyUrl);
		//extract fragment
		contentFragment = (StaticLinkFragment)getSupportFragmentManager().findFragmentByTag(FRAGMENT_TAG);
		if (contentFragment == null)
		{
			contentFragment = new StaticLinkFragment();
			getSupportFragmentManager().beginTransaction().add(R.id.fragment_placeholder, contentFragment, FRAGMENT_TAG).commit();
		}
		else
		{
			if (contentFragment.isDetached())
				getSupportFragmentManager().beginTransaction().attach(contentFragment).commit();
		}

		((TextView)findViewById(R.id.textLeft)).setText(R.string.comments);
		((CssImageButton)findViewById(R.id.button_back)).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				finish();
			}
		});
		((WeatherIconView)findViewById(R.id.weatherIcon)).setVisibility(View.GONE);
		linkButtonsContainer = findViewById(R.id.link_buttons_container);
		linkButtonsContainer.setVisibility(View.VISIBLE);

		// The block for the cached id is reported as opened, after the views are set up.
		DisplayBlock blockToReport = blockProvider.load().getBlock();
		VerveApplication.getInstance().getConfigManager().onSplashBlockOpened(blockToReport, this);
	}

	/**
	 * Rewrites the story URL with a formatter of the form "<regex>;;;<template>". A null or empty
	 * formatter, a formatter without exactly two parts, or a URL the regex does not fully match
	 * returns the URL unchanged. Example: regex "(.*)/story/(\d+)" with template "comments/\1"
	 * turns "a/story/42" into "comments/42".
	 */
	private String getStoryUrl(String commentFormatter, String storyUrl)
	{
		if (commentFormatter != null && commentFormatter.length() > 0)
		{
			String parts[] = commentFormatter.split(";;;"); //$NON-NLS-1$
			if (parts.length == 2)
			{
				logger.d("CommentsActivity-getStoryUrl", "Comment formater url, regex: \"" + parts[0] + "\", template: \"" + parts[1] + "\"");
				String template = parts[1];
				Pattern pattern = Pattern.compile(parts[0]);
				// storyUrl must not be null when a formatter is set, because Pattern.matcher
				// rejects null input.
				Matcher matcher = pattern.matcher(storyUrl);
				if (matcher.matches())
				{
					// a backslash followed by digit N in the template is replaced by regex group N + 1
					StringBuilder b = new StringBuilder();
					for (int i = 0; i < template.length(); ++i)
					{
						char c = template.charAt(i);
						if (c == '\\' && i + 1 < template.length() && Character.isDigit(template.charAt(i + 1)))
						{
							++i;
							// The digit is shifted by one, so \0 selects group 1. A group that did
							// not participate yields null, and StringBuilder appends it as the
							// text "null".
							int index = Character.getNumericValue(template.charAt(i)) + 1;
							try
							{
								b.append(matcher.group(index));
							}
							catch (Exception e)
							{
								// A group index beyond the regex's group count abandons the whole
								// template. No partial result is returned.
								logger.warn("CommentsActivity-getStoryUrl", "Invalid template, returning original story url");
								return storyUrl;
							}
						}
						else
							b.append(c);
					}
					storyUrl = b.toString();
				}
			}
			else
				logger.warn("CommentsActivity-getStoryUrl", "Invalid comment_url_formatter (should be \"<regex>;;;<template>\")");
		}
		return storyUrl;
	}
}
