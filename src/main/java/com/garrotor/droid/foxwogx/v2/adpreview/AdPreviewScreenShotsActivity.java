/*
 * Shows the ad-preview screenshot files in a list backed by a ScreenShotAdapter and opens the
 * pager activity at the row the user taps. An options menu lets the user select, unselect, delete,
 * email or refresh screenshots, or flip the capture-button preference. The MenuItem ordinals are
 * the item ids both when items are added and when onItemSelected dispatches. Emailing zips every
 * JPG the folder listing accepts into a timestamped archive and shares it through a FileProvider
 * URI in a chooser. The list reloads each time the screen resumes.
 */
package com.garrotor.droid.foxwogx.v2.adpreview;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.garrotor.droid.core.R;
import com.garrotor.droid.ads.common.OptionsMenu;
import com.garrotor.droid.ads.common.OptionsMenuListener;
import com.garrotor.droid.ads.common.VerveLogger;
import com.garrotor.droid.foxwogx.managers.AppPreferences;
import com.garrotor.droid.adwrapper.v2.BaseActivity;
import com.garrotor.droid.foxwogx.v2.flexibleui.cssviews.CssImageButton;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import si.garratia.inuit.android.cache.IoUtils;

public class AdPreviewScreenShotsActivity extends BaseActivity implements OptionsMenuListener {
	private static final boolean ENABLED_FLAG = true;
	/** SENDING EMAIL **/
	private final static int BUFFER_SIZE = 80000; // 80kb;

	/**
	 * Built in createOptionsMenu during onAfterCreate, so updateMenuItemTexts and
	 * updateMenuVisibility must not run before that.
	 */
	private OptionsMenu optionsMenu;
	private View menuImage;
	private ScreenShotAdapter listAdapter;

	/**
	 * The ids come from declaration order, not from the order createOptionsMenu adds items. For
	 * example, ITEM_SHOW_BUTTON is id 0 even though it is added fifth, and reordering the
	 * constants changes every id on both the add and the dispatch side.
	 */
	private enum MenuItem {
		ITEM_SHOW_BUTTON,
		ITEM_SELECT_ALL,
		ITEM_UNSELECT_ALL,
		ITEM_DELETE,
		ITEM_SEND_EMAIL,
		ITEM_REFRESH
	}

	private void createOptionsMenu() {
		optionsMenu = new OptionsMenu((ViewGroup) findViewById(R.id.optionsMenuParent), this);
		optionsMenu.addItem(getString(R.string.rich_push_menu_select_all), MenuItem.ITEM_SELECT_ALL.ordinal());
		optionsMenu.addItem(getString(R.string.rich_push_menu_unselect_all), MenuItem.ITEM_UNSELECT_ALL.ordinal());
		optionsMenu.addItem(getString(R.string.rich_push_menu_delete), MenuItem.ITEM_DELETE.ordinal());
		optionsMenu.addItem(getString(R.string.ad_preview_email), MenuItem.ITEM_SEND_EMAIL.ordinal());
		// The label depends on the current preference, so updateMenuItemTexts refreshes it each time the
		// menu opens.
		optionsMenu.addItem(getCaptureButtonItemLabel(), MenuItem.ITEM_SHOW_BUTTON.ordinal());
		optionsMenu.addItem(getString(R.string.ad_preview_refresh), MenuItem.ITEM_REFRESH.ordinal());
	}

	/**
	 * Offers the opposite of the current preference: while the button is shown, the label offers
	 * to hide it.
	 */
	private String getCaptureButtonItemLabel() {
		return AppPreferences.getInstance().isAdPreviewShowScreenshotButton() ?
				getString(R.string.ad_preview_hide_capture_button) :
				getString(R.string.ad_preview_show_capture_button);
	}

	/**
	 * A missing folder, no JPGs or a failed zip still opens the chooser, with only the subject
	 * set. Only a zip directory that cannot be created ends the method without a chooser.
	 */
	private void emailScreenShots() {
		final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
		emailIntent.setType("message/rfc822");
		emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT,
				getString(R.string.ad_preview_email_subject)); // subject

		String outputFolder = new File(Environment.getExternalStorageDirectory().getAbsolutePath(), "AdPreviewScreenShots").getPath();

		// recreate the zip output directory
		String zipFileFolder = outputFolder + File.separator + "zipFiles";
		// Clears earlier archives so the zip folder holds only the one built now.
		deleteRecursively(new File(zipFileFolder));

		File zipFolder = new File(zipFileFolder);
		if (!zipFolder.exists() && !zipFolder.mkdir()) {
			return;
		}

		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US);
		// Produces names of the form yyyyMMdd_HHmmss_ad_feedback_screenshots.zip. Locale.US keeps
		// the digits and layout independent of the device locale.
		String zipFileName = String.format("%s%s%s", dateFormat.format(new Date()), "_ad_feedback_screenshots", ".zip");
		String zipFile = zipFileFolder + File.separator + zipFileName;

		List<File> jpgFileList = new ArrayList<File>();
		// listFiles is not recursive, so the zipFiles subfolder's contents are never picked up. It
		// returns null when the folder is missing or unreadable, which the null check below
		// handles.
		File[] files = new File(outputFolder).listFiles(new ScreenShotAdapter.JpgFileFilter());


		if(files!=null) {
			for (File file : files) {
				VerveLogger.log("Ad Preview Jpg filename found: " + file.getName());
				jpgFileList.add(file);
			}
		}

		boolean zipSuccess = false;
		if(jpgFileList.size()>0) {
			String[] files2zip = new String[jpgFileList.size()];
			for (int i = 0; i < jpgFileList.size(); i++) {
				files2zip[i] = jpgFileList.get(i).getPath();
			}

			zipSuccess = compressFiles(files2zip, zipFile);
		}

		if(zipSuccess) {
			emailIntent.putExtra(android.content.Intent.EXTRA_TEXT,
					getString(R.string.ad_preview_file_containing_screenshots)); // message

			// getUriForFile throws IllegalArgumentException unless a provider with this authority
			// is registered and its paths cover the zip file.
			Uri emlfile = FileProvider.getUriForFile(this,
					getApplicationContext().getPackageName() + ".verveappfileprovider",
					new File(zipFile));

			emailIntent.putExtra(Intent.EXTRA_STREAM, emlfile);
			// Lets the app picked in the chooser open the content URI without holding storage
			// permission.
			emailIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		}

		final Intent intent = Intent.createChooser(emailIntent, getString(R.string.ad_preview_send_ad_preview_screenshots));
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
	}

	/**
	 * Appends the selected count to the delete label, so three selected rows give "<delete text>
	 * (3)".
	 */
	private void updateMenuItemTexts() {
		String deleteLabel = String.format(Locale.US, "%s (%d)",
				getString(R.string.rich_push_menu_delete),
				listAdapter.getSelectedCount());
		optionsMenu.setItemText(deleteLabel, MenuItem.ITEM_DELETE.ordinal());
		optionsMenu.setItemText(getCaptureButtonItemLabel(), MenuItem.ITEM_SHOW_BUTTON.ordinal());

	}

	/**
	 * Select-all is hidden when every row is selected, which also hides it on an empty list
	 * because 0 equals 0. Unselect and email need a selection, while delete shows whenever the
	 * list has rows. Refresh is never hidden here.
	 */
	private void updateMenuVisibility() {
		int selectedCount = listAdapter.getSelectedCount();
		optionsMenu.setItemVisibility(MenuItem.ITEM_SELECT_ALL.ordinal(),
				listAdapter.getCount() == selectedCount ? View.GONE : View.VISIBLE);
		optionsMenu.setItemVisibility(MenuItem.ITEM_UNSELECT_ALL.ordinal(),
				selectedCount > 0 ? View.VISIBLE : View.GONE);
		optionsMenu.setItemVisibility(MenuItem.ITEM_DELETE.ordinal(),
				listAdapter.getCount() > 0 ? View.VISIBLE : View.GONE);
		optionsMenu.setItemVisibility(MenuItem.ITEM_SEND_EMAIL.ordinal(),
				selectedCount > 0 ? View.VISIBLE : View.GONE);
		optionsMenu.setItemVisibility(MenuItem.ITEM_SHOW_BUTTON.ordinal(),
				AppPreferences.getInstance().isAdPreviewEnabled() ? View.VISIBLE : View.GONE);
	}

	@Override
	protected void onAfterCreate(Bundle savedInstanceState)
	{
		super.onAfterCreate(savedInstanceState);
		setContentView(R.layout.ad_preview_screenshot_activity);


		ListView list = (ListView)findViewById(R.id.parametersList);

		listAdapter = new ScreenShotAdapter(this);

		list.setAdapter(listAdapter);

		list.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									final int position, long id)
			{
				Intent intent = AdPreviewScreenShotsPagerActivity.createIntent(AdPreviewScreenShotsActivity.this, position);
				startActivity(intent);
			}
		});

		TextView title = (TextView)findViewById(R.id.textLeft);
		title.setText(getString(R.string.ad_preview_screenshots));

		CssImageButton backButton = (CssImageButton)findViewById(R.id.button_back);
		backButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				finish();
			}
		});

		createOptionsMenu();

		menuImage = findViewById(R.id.menuImage);
		menuImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				boolean toState = !optionsMenu.isMenuShown();
				optionsMenu.setMenuVisible(toState);
				// Texts and visibility are recomputed on every tap while the icon is visible,
				// whether the tap opens or closes the menu.
				if (menuImage.getVisibility() == View.VISIBLE) {
					updateMenuItemTexts();
					updateMenuVisibility();
				}
			}
		});
	}

	@Override
	protected void applyResumeState(boolean isFirstAppear) {
		super.applyResumeState(isFirstAppear);
		// Reloads on every resume so files added or removed while this screen was in the
		// background appear in the list.
		listAdapter.reload();
	}

	@Override
	public void onItemSelected(int itemId) {
		if (itemId == MenuItem.ITEM_SELECT_ALL.ordinal()) {
			listAdapter.selectAll();
		} else if (itemId == MenuItem.ITEM_UNSELECT_ALL.ordinal()) {
			listAdapter.deselectAll();
		} else if (itemId == MenuItem.ITEM_DELETE.ordinal()) {
			listAdapter.deleteSelected();
		} else if (itemId == MenuItem.ITEM_SEND_EMAIL.ordinal()) {
			emailScreenShots();
		} else if (itemId == MenuItem.ITEM_SHOW_BUTTON.ordinal()) {
			// Toggles the stored preference; the capture-button label follows it the next time
			// updateMenuItemTexts runs.
			boolean isShowScreenshotButton = AppPreferences.getInstance().isAdPreviewShowScreenshotButton();
			AppPreferences.getInstance().setAdPreviewShowScreenshotButton(!isShowScreenshotButton);
			updateAdPreview();
		} else if (itemId == MenuItem.ITEM_REFRESH.ordinal()) {
			listAdapter.reload();
		}
	}

	/**
	 * Writes each path as a flat entry and returns false on any exception, which can leave a
	 * partial archive on disk. Two inputs with the same file name make ZipOutputStream throw a
	 * duplicate-entry ZipException, which also yields false.
	 */
	private boolean compressFiles(String[] files2zip, String outFile)
	{
		boolean result = true;
		BufferedInputStream origin = null;
		ZipOutputStream out = null;
		try {
			File fileToCreate = new File(outFile);
			File parent = fileToCreate.getParentFile();
			if(!parent.exists()){
				parent.mkdirs();
			}

			FileOutputStream dest = new FileOutputStream(outFile);
			out = new ZipOutputStream(new BufferedOutputStream(
					dest));
			byte data[] = new byte[BUFFER_SIZE];

			for (String file : files2zip) {
				VerveLogger.log("Compress: Adding: " + file);
				FileInputStream fi = new FileInputStream(file);
				origin = new BufferedInputStream(fi, BUFFER_SIZE);

				// Keeps only the part after the last '/', so ".../AdPreviewScreenShots/shot1.jpg"
				// becomes the entry "shot1.jpg".
				ZipEntry entry = new ZipEntry(file.substring(file
						.lastIndexOf('/') + 1));
				out.putNextEntry(entry);
				int count;

				while ((count = origin.read(data, 0, BUFFER_SIZE)) != -1) {
					out.write(data, 0, count);
				}
				origin.close();
			}

			// Closing finishes the archive's trailing directory; without it the zip would not be
			// readable.
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
			result = false;
		} finally {
			// Covers the exception path, where the current input and the zip stream may still be
			// open.
			IoUtils.closeQuietly(origin);
			IoUtils.closeQuietly(out);
		}

		return result;
	}

	/**
	 * Deletes depth-first, because File.delete fails on a non-empty directory. It also accepts a
	 * plain file or a missing path, and it ignores delete failures.
	 */
	public static void deleteRecursively(File f) {
		if (f.isDirectory()) {
			if (f.listFiles()!=null) {
				for (File child : f.listFiles())
					deleteRecursively(child);
			}
		}
		f.delete();
	}
}
