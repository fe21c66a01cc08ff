/*
 * Decides whether the stored registration can be reused or a new one must be sent, then drives the
 * follow-up steps through callbacks. call returns the stored info, the server's reply, or null
 * with the registering flag set when no locale is known. onRegistrationComplete then loads either
 * locales or the hierarchy, and ConfigCallback saves the registration only after the hierarchy
 * loads. Errors from call, the locale load and the hierarchy load all reach the LocaleListener's
 * onError.
 */
package com.garrotor.capi;

import android.content.SharedPreferences;
import android.os.Build;
import android.util.Xml;

import java.io.IOException;
import java.io.StringWriter;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.xmlpull.v1.XmlSerializer;

class RegistrationTask extends ApiTask implements RegistrationListener {
	private static final String REGISTER_URL = "https://clientreg.api-provider.example/register";
	private final LocaleInfo locale;
	private LocaleListener localeListener;
	public static final String REGISTRATION_NEEDED_KEY = "registrationNeeded";
	private RegistrationInfo registrationInfo;
	private String uniqueId;
	/**
	 * Set only when call finds no locale. onRegistrationComplete reads it to choose between
	 * loading locales and loading the hierarchy.
	 */
	private AtomicBoolean registering = new AtomicBoolean(false);

	public RegistrationTask(LocaleInfo locale, LocaleListener listener) {
		this.locale = locale;
		localeListener = listener;
		uniqueId = null;
	}

	/**
	 * Checks in order: no current locale; a requested locale that differs; a stored app "id" not
	 * matching this app, which also clears the locale keys; the forced flag; and an empty or
	 * changed stored version. The first match returns true.
	 */
	private boolean needsRegistration() {
		LocaleInfo currentLocale = getApi().getLocale();
		if (currentLocale == null) {
			Logger.log("Not yet registered");
			return true;
		}

		if ((this.locale != null) && (!currentLocale.equals(this.locale))) {
			Logger.log("Changing locale from " + currentLocale + " to "
					+ this.locale);
			return true;
		}

		SharedPreferences prefs = getPreferences();

		String currentApp = prefs.getString("id", "none");
		if (!currentApp.equals(appInfo.getAppId())) {
			clearLocalePrefs(getPreferences());
			Logger.log("Application id ");
			return true;
		}

		boolean forcedRegister = prefs
				.getBoolean("registrationNeeded", false);
		if (forcedRegister) {
			Logger.log("Forced reregistration");
			return true;
		}

		String oldVersion = prefs.getString("version", "");
		boolean versionChanged = !oldVersion.equals(getAppInfo().getVersion());
		if ((oldVersion.length() == 0) || (versionChanged)) {
			Logger.log("Active version changed");
			return true;
		}

		return false;
	}

	static void clearLocalePrefs(SharedPreferences preferences) {
		SharedPreferences.Editor editor = preferences.edit();
		editor.remove("locale-key");
		editor.remove("locale-name");
		editor.remove("locale-iconUrl");
		editor.remove("locale-displayOrder");
		editor.commit();
	}

	@Override
	public void onSuccess(Object response) {
		onRegistrationComplete((RegistrationInfo) response);
	}

	/**
	 * The stored "uid" is compared with the freshly loaded device id, so a changed device id
	 * forces registration.
	 */
	public RegistrationInfo call() throws Exception {

		DeviceId deviceId = new DeviceId();
		String oldUid = getPreferences().getString("uid", "");
		this.uniqueId = deviceId.loadDeviceId(this.context, getPreferences());
		boolean uidChanged = !(oldUid.equals(this.uniqueId));

		RegistrationInfo regInfo = RegistrationInfo
				.load(getPreferences());
		// Because || short-circuits, needsRegistration, with its clearing of locale keys, runs
		// only when a stored registration loaded.
		if ((regInfo == null) || (needsRegistration()) || (uidChanged)) {
			LocaleInfo registerLocale = this.locale;
			if (registerLocale == null) {
				registerLocale = getApi().getLocale();
			}

			// With neither a requested nor a current locale, no request is sent. The null result
			// plus the flag make onRegistrationComplete load the locale list instead.
			if (registerLocale == null) {
				this.registering.set(true);
				return null;
			}

			// The locale, uid, version and app id are written before the request, so they match on
			// the next check even if sendRegistration throws.
			registerLocale.saveToPreferences(getPreferences());
			SharedPreferences.Editor editor = getPreferences().edit();
			editor.putString("uid", this.uniqueId);
			editor.putString("version", this.appInfo.getVersion());
			editor.putString("id", this.appInfo.getAppId());
			editor.commit();

			return sendRegistration(getAppInfo(), registerLocale, regInfo);
		}
		// load does not restore user preferences, so the story manager's stored copy is attached
		// here.
		regInfo.setUserPrefs(getStoryManager().getUserPreferences());
		Logger.log("No registration required");
		return regInfo;
	}

	/**
	 * Passing false removes the key, which then reads as the default false; passing true stores
	 * it, so needsRegistration forces registration.
	 */
	static void setRegistrationNeeded(SharedPreferences userPrefs,
			boolean registrationNeeded) {
		SharedPreferences.Editor editor = userPrefs.edit();
		if (!registrationNeeded)
			editor.remove("registrationNeeded");
		else {
			editor.putBoolean("registrationNeeded", true);
		}
		editor.commit();
	}

	/**
	 * Reads the uniqueId set by call, so call must run first. An apiauth element is added only
	 * when the previous registration has both a non-empty id and a non-empty token.
	 */
	public String buildRegisterXml(AppInfo appInfo, LocaleInfo locale,
			RegistrationInfo registrationInfo) throws IOException {
		StringWriter stringWriter = new StringWriter();
		XmlSerializer xmlSerializer = Xml.newSerializer();
		xmlSerializer.setOutput(stringWriter);

		xmlSerializer.startTag("", "registerreq").attribute("", "version",
				"1.0");

		xmlSerializer.startTag("", "mobileapp");
		xmlSerializer.attribute("", "id", appInfo.getAppId());
		xmlSerializer.attribute("", "name", appInfo.getAppName());
		xmlSerializer.attribute("", "version", appInfo.getVersion());
		xmlSerializer.endTag("", "mobileapp");

		xmlSerializer.startTag("", "mobiledevice");
		xmlSerializer.attribute("", "uniqueid", this.uniqueId);
		xmlSerializer.attribute("", "vendor", Build.MANUFACTURER);
		xmlSerializer.attribute("", "model", Build.MODEL);
		xmlSerializer.attribute("", "firmware", Build.VERSION.RELEASE);
		xmlSerializer.endTag("", "mobiledevice");

		xmlSerializer.startTag("", "mobilelocale");
		xmlSerializer.attribute("", "locale", locale.getKey());
		xmlSerializer.endTag("", "mobilelocale");

		if ((registrationInfo != null)
				&& (ApiUtils.isNotEmpty(registrationInfo.getApiId()))
				&& (ApiUtils.isNotEmpty(registrationInfo.getAuthToken()))) {
			Logger.log("Re-registration of for "
					+ registrationInfo.getApiId());
			xmlSerializer.startTag("", "apiauth");
			xmlSerializer.attribute("", "id", registrationInfo.getApiId());
			xmlSerializer
					.attribute("", "token", registrationInfo.getAuthToken());
			xmlSerializer.endTag("", "apiauth");
		}

		xmlSerializer.endDocument();

		return stringWriter.toString();
	}

	protected RegistrationInfo sendRegistration(AppInfo appInfo,
			LocaleInfo locale, RegistrationInfo registrationInfo)
			throws IOException, ServerErrorException {
		HttpPost httpPost = new HttpPost(REGISTER_URL);

		String registrationXml = buildRegisterXml(appInfo, locale,
				registrationInfo);
		Logger.log("Registering with server");
		StringEntity stringEntity = new StringEntity(registrationXml, "UTF-8");

		httpPost.setEntity(stringEntity);
		httpPost.setHeader("Content-Type", "application/xml");

		HttpResponse httpResponse = null;
		try {
			httpResponse = httpClient.execute(httpPost);
			Logger.log("Got registration response");
			// Stored registration keys are cleared once a response arrives and before parsing, so
			// if parsing fails, load returns null and the next call registers again. The forced
			// flag is cleared and user preferences are saved only after a successful parse.
			RegistrationInfo.clearPreferences(getPreferences());
			RegistrationInfo result = new RegistrationInfo();
			result.parse(Logger.wrapStream("Registration response:",
					openContentStream(httpResponse)));
			setRegistrationNeeded(getPreferences(), false);
			getStoryManager().saveUserPreferences(result.getUserPrefs());
			return result;
		} finally {
			ApiUtils.consumeEntity(httpResponse);
		}
	}

	/**
	 * The registration is kept in the field rather than saved here, because ConfigCallback saves
	 * it once the hierarchy loads. The field must therefore be set before loadHierarchy is called.
	 */
	public void onRegistrationComplete(RegistrationInfo response) {
		// No locale known yet: ask for the list of locales instead
		if (this.registering.get()) {
			this.api.loadLocales(new LocaleCallback());
		} else {
			onRegistered(response);
			assert (response != null);
			this.registrationInfo = response;
			getApi().loadHierarchy(new ConfigCallback());
		}
	}

	public void onFailure(Exception e) {
		Logger.logError("Registration failed.", e);
		this.localeListener.onError(ContentError.fromException(e));
	}

	@Override
	public void onRegistered(RegistrationInfo regInfo) {
	}

	private class ConfigCallback implements BlockListener {
		public void onDisplayBlock(DisplayBlock response) {
			RegistrationTask.this.registrationInfo
					.save(RegistrationTask.this.getPreferences());
			RegistrationTask.this.localeListener.onReady();
		}

		/**
		 * On a hierarchy error the registration is not saved, and the stored locale keys are
		 * cleared.
		 */
		public void onItem(ContentError e) {
			RegistrationTask.this.localeListener.onError(e);
			RegistrationTask.clearLocalePrefs(RegistrationTask.this.getPreferences());
		}
	}

	private class LocaleCallback implements LocaleListListener {
		public void onSuccess(List<LocaleInfo> response) {
			RegistrationTask.this.localeListener.onLocales(response);
		}

		public void onFailure(ContentError e) {
			RegistrationTask.this.localeListener.onError(e);
		}
	}
}
