/*
 * Shows an activity whose content is an empty view and which does one of two things: it asks the
 * user for a single runtime permission, or, when the intent has no permission name, it asks for
 * access to a document tree. It reports the outcome through a local broadcast and finishes with
 * RESULT_OK or RESULT_CANCELED. onCreate picks the path from the launching intent's extras. A
 * permission request may first show an explanation dialog, then goes through ActivityCompat and
 * comes back in onRequestPermissionsResult. Tree access comes back in onActivityResult under
 * request code 125. Both kinds of result share one broadcast action and one result key, but
 * permission results put a boolean under that key while tree results put a URI string.
 */
package com.garrotor.advert.permissions;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.garrotor.advert.R;
import com.garrotor.advert.VerveAdSDK;
import com.garrotor.advert.internal.DeviceUtils;

import java.lang.reflect.Method;

/**
 * Request the permission interactively
 */
public class RequestPermissionActivity extends AppCompatActivity {
	/**
	 * Permission name taken from the launch intent; null selects the tree-access path in onCreate.
	 */
	private String permissionName;
	/**
	 * The caller's request code from the launch intent, 0 when absent. It is only echoed back in
	 * broadcasts and is separate from the fixed code passed with the system permission request.
	 */
	private int requestCode;

	private void finishWithSuccess() {
		setResult(RESULT_OK);
		finish();
	}

	private void finishWithCancel() {
		setResult(RESULT_CANCELED);
		finish();
	}

	/**
	 * Each exit path ends here, so clearing the transition once covers every way the activity
	 * closes.
	 */
	@Override
	public void finish() {
		super.finish();

		overridePendingTransition(0, 0);
	}

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, @Nullable final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only the tree-access request uses 125. On RESULT_OK the read and write grant on the
		// returned URI is made persistable where the platform supports it, so the app keeps it
		// after this activity ends.
		if (requestCode == 125 && resultCode == RESULT_OK) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
					&& data != null && data.getData() != null) {
				getContentResolver().takePersistableUriPermission(data.getData(), Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
			}

			// A success without intent data sends no broadcast but still finishes with RESULT_OK.
			if (data != null) {
				broadcastUri(data.getData());
			}
				finishWithSuccess();
		} else if (requestCode == 125) {
			broadcastUri(null);
			finishWithCancel();
		}
	}

	/**
	 * Skips the default back handling and finishes as cancelled without sending any broadcast.
	 */
	@Override
	public void onBackPressed() {
		finishWithCancel();
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// An empty view serves as the content; the activity only hosts the request.
		setContentView(new View(this));

		final Intent intent = getIntent();

		requestCode = intent.getIntExtra(InternalExtras.RequestCode, 0);
		permissionName = intent.getStringExtra(InternalExtras.PermissionName);

		if (permissionName != null) {
			// When the permission is already granted, a success broadcast goes out at once with
			// background location reported false, and no system prompt appears.
			if (isGranted(permissionName)) {
				sendPermissionResult(true, false);
				finishWithSuccess();
			} else {
				// Set to cancelled up front so that leaving the activity any way other than an
				// explicit success reports RESULT_CANCELED.
				setResult(RESULT_CANCELED);

				final boolean shouldShowExplanation;
				// The rationale check runs only on M or later; below that no explanation is ever
				// shown.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
						ActivityCompat.shouldShowRequestPermissionRationale(this, permissionName)) {
					shouldShowExplanation = true;
				} else {
					shouldShowExplanation = false;
				}

				String explanationTitle = null;
				String explanationMessage = null;
				if (shouldShowExplanation) {
					// Only location and storage permissions have explanation text; any other
					// permission goes straight to the request.
					if (Manifest.permission.ACCESS_FINE_LOCATION.equals(permissionName) || Manifest.permission.ACCESS_COARSE_LOCATION.equals(permissionName)) {
						explanationTitle = DeviceUtils.getStringResource(this, "location_permission_explanation_title");
						explanationMessage = DeviceUtils.getStringResource(this, "location_permission_explanation_message");
					} else if (Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permissionName)) {
						explanationTitle = DeviceUtils.getStringResource(this, "storage_permission_explanation_title");
						explanationMessage = DeviceUtils.getStringResource(this, "storage_permission_explanation_message");
					}
				}

				AlertDialog.Builder dialogBuilder = null;
				// The dialog needs a non-empty message; a null or empty message falls through to
				// requesting directly, while the title is optional.
				if (shouldShowExplanation && explanationMessage != null && explanationMessage.length() > 0) {
					dialogBuilder = new AlertDialog.Builder(this, R.style.AppCompatAlertDialogStyle);

					if (explanationTitle != null && explanationTitle.length() > 0) {
						dialogBuilder.setTitle(explanationTitle);
					}

					// The dialog cannot be cancelled, so its OK button is the only way out and it
					// always leads on to the system request.
					dialogBuilder
							.setMessage(explanationMessage).setCancelable(false)
							.setPositiveButton(getString(R.string.permission_explanation_ok), new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialogInterface, int i) {
									requestPermission(permissionName);
								}
							});
				}

				if (dialogBuilder != null) {
					dialogBuilder.show();
				} else {
					requestPermission(permissionName);
				}
			}
		} else {
			// Without a permission name, tree access is requested only on Nougat or later.
			if (DeviceUtils.isAndroidNougatOrLater()) {
				requestTreeAccess();
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		overridePendingTransition(0, 0);
	}

	@Override
	protected void onPause() {
		super.onPause();

		overridePendingTransition(0, 0);
	}

	@Override
	@SuppressLint("Override")
	public void onRequestPermissionsResult(final int requestCode, @NonNull final String[] permissions, @NonNull final int[] grantResults) {
		// Clears the SDK-wide in-progress flag that requestPermission set, before the results are
		// examined.
		setPermissionRequestInProgress(false);

		boolean backgroundLocationGranted = false;

		// Background location is judged from the second result, which exists only when
		// requestPermission asked for it alongside coarse or fine location. Example: permissions
		// [fine, background] with results [granted, denied] leads to onPermissionGranted with
		// backgroundLocationGranted false.
		if (grantResults.length > 1 && DeviceUtils.isAndroidQOrLater()) {
			final String firstPermission = permissions[0];

			if ((firstPermission.equals(Manifest.permission.ACCESS_COARSE_LOCATION)
					|| firstPermission.equals(Manifest.permission.ACCESS_FINE_LOCATION))
					&& grantResults[1] == PackageManager.PERMISSION_GRANTED) {
				backgroundLocationGranted = true;
			}
		}

		// The parameter shadows the field: this compares the system's code with the fixed 123 used
		// in requestPermission, not with the caller's code.
		if (InternalExtras.PermissionRequestRequestCode == requestCode) {
			if (grantResults.length > 0) {
				// Only the first permission's result decides between granted and denied.
				if (PackageManager.PERMISSION_GRANTED == grantResults[0]) {
					onPermissionGranted(PermissionType.fromPermissionName(permissions[0]), backgroundLocationGranted);
				} else {
					onPermissionDenied(PermissionType.fromPermissionName(permissions[0]));
				}
			} else if (permissions.length >= 1) {
				// If the request is cancelled, the result arrays are empty.
				onPermissionDenied(PermissionType.fromPermissionName(permissions[0]));
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		overridePendingTransition(0, 0);
	}

	/**
	 * Builds the intent for the permission path. PermissionHelper.requestPermission adds
	 * FLAG_ACTIVITY_NEW_TASK when the launching context is not an activity.
	 */
	public static Intent createIntent(final Context context, final PermissionType permission, final int requestCode) {
		final Intent intent = new Intent(context, RequestPermissionActivity.class);

		intent.putExtra(InternalExtras.PermissionName, permission.getPermissionName());
		intent.putExtra(InternalExtras.RequestCode, requestCode);

		return intent;
	}

	/**
	 * Creates an intent without a permission name, which makes the activity request tree access.
	 */
	public static Intent createTreeAccessIntent(final Context context, final int requestCode) {
		final Intent intent = new Intent(context, RequestPermissionActivity.class);

		intent.putExtra(InternalExtras.RequestCode, requestCode);

		return intent;
	}

	/**
	 * Permission result payload: a boolean outcome, the caller's request code and the
	 * background-location flag.
	 */
	private Intent createResultIntent(final boolean requestResult, boolean backgroundLocationGranted) {
		return new Intent(ResultIntentFilter)
				.putExtra(BroadcastExtras.RequestNameResult, requestResult)
				.putExtra(BroadcastExtras.RequestCode, requestCode)
				.putExtra(BroadcastExtras.BackgroundLocationGranted, backgroundLocationGranted);
	}

	/**
	 * Tree result payload: the URI as a string, or "" when there is none, under the same key that
	 * permission results use for a boolean.
	 */
	private Intent createUriResultIntent(final Uri data) {
		return new Intent(ResultIntentFilter)
				.putExtra(BroadcastExtras.RequestNameResult, data != null ? data.toString() : "")
				.putExtra(BroadcastExtras.RequestCode, requestCode);
	}

	@RequiresApi(api = Build.VERSION_CODES.N)
	private void requestTreeAccess() {
		final Intent permissionIntent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);

		startActivityForResult(permissionIntent, 125);
	}

	private boolean requestPermission(final String permission) {
		return requestPermission(PermissionType.fromPermissionName(permission));
	}

	/**
	 * Returns true without prompting when the permission is already granted. Otherwise it marks a
	 * request as in progress and returns false, and the outcome arrives later in
	 * onRequestPermissionsResult.
	 */
	private boolean requestPermission(final PermissionType requestedPermission) {
		// In case if permission is already granted no need to request. Just return
		if (PermissionHelper.hasPermission(this, requestedPermission.getPermissionName())) {
			return true;
		}

		setPermissionRequestInProgress(true);

		final String permissionName = requestedPermission.getPermissionName();
		// On Q or later, coarse or fine location is requested together with background location,
		// but only when the manifest declares background location. Background location is always
		// placed second, which onRequestPermissionsResult relies on.
		final boolean shouldRequestBackgroundLocation = DeviceUtils.isAndroidQOrLater()
				&& (permissionName.equals(Manifest.permission.ACCESS_COARSE_LOCATION) || permissionName.equals(Manifest.permission.ACCESS_FINE_LOCATION))
				&& PermissionHelper.isDeclaredInManifest(getApplicationContext(), Manifest.permission.ACCESS_BACKGROUND_LOCATION);

		final String[] permissionsToRequest = shouldRequestBackgroundLocation
				? new String[]{requestedPermission.getPermissionName(), Manifest.permission.ACCESS_BACKGROUND_LOCATION}
				: new String[]{requestedPermission.getPermissionName()};

		ActivityCompat.requestPermissions(this, permissionsToRequest, InternalExtras.PermissionRequestRequestCode);

		return false;
	}

	private boolean isGranted(final String permission) {
		return PermissionHelper.hasPermission(getApplicationContext(), permission);
	}

	/**
	 * A denial broadcasts false for both the outcome and background location, then finishes with
	 * RESULT_CANCELED.
	 */
	private void onPermissionDenied(final PermissionType permission) {
		sendPermissionResult(false, false);

		finishWithCancel();
	}

	private void onPermissionGranted(final PermissionType permission, boolean backgroundLocationGranted) {
		sendPermissionResult(true, backgroundLocationGranted);

		finishWithSuccess();
	}

	/**
	 * Sends through the application context's LocalBroadcastManager, so only receivers registered
	 * in this process for ResultIntentFilter get the result.
	 */
	private void sendPermissionResult(final boolean requestResult, boolean backgroundLocationGranted) {
		final LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(getApplicationContext());

		localBroadcastManager.sendBroadcast(createResultIntent(requestResult, backgroundLocationGranted));
	}

	private void broadcastUri(final Uri data) {
		final LocalBroadcastManager localBroadCast = LocalBroadcastManager.getInstance(getApplicationContext());

		localBroadCast.sendBroadcast(createUriResultIntent(data));
	}

	/**
	 * Finds setPermissionRequestInProgress(boolean) among the declared methods of the SDK's
	 * runtime class and invokes it by reflection, overriding access checks. With no SDK instance
	 * nothing happens, and any reflection exception is swallowed.
	 */
	private void setPermissionRequestInProgress(final boolean inProgress) {
		try {
			final VerveAdSDK sdk = VerveAdSDK.instance();

			if (sdk != null) {
				final Class<VerveAdSDK> aClass = (Class<VerveAdSDK>) sdk.getClass();

				final Method requestInProgress = aClass.getDeclaredMethod("setPermissionRequestInProgress", boolean.class);

				requestInProgress.setAccessible(true);
				requestInProgress.invoke(sdk, inProgress);
			}
		} catch (Exception e) {
			//	Just ignoring permissions exceptions
		}
	}

	/**
	 * Extra keys of the result broadcast; receivers must read the extras with these exact strings.
	 */
	private static class BroadcastExtras {
		final static private String RequestCode = "RequestPermissionActivity.BroadCast.RequestCode";
		final static private String RequestNameResult = "RequestPermissionActivity.BroadCast.Result";
		final static private String BackgroundLocationGranted = "RequestPermissionActivity.BroadCast.BackgroundLocationGranted";
	}

	/**
	 * Extra keys of the launch intent, plus the fixed request code passed to
	 * ActivityCompat.requestPermissions.
	 */
	private static class InternalExtras {
		final static private String PermissionName = "RequestPermissionActivity.PermissionName";
		final static private int PermissionRequestRequestCode = 123;
		final static private String RequestCode = "RequestPermissionActivity.RequestCode";
	}

	private static final String ResultIntentFilter = "RequestPermissionActivity.Broadcast";
}
