/*
 * Fetches a remote configuration, decrypts and validates it, and stores the raw text when it has
 * changed; it also supplies an embedded default and the last stored config without any network
 * call. A job call to execute gathers an app identifier and an optional endpoint into AppKeys, and
 * startConfigRequest records them and starts one ConfigTask on the thread pool. The task builds
 * the request URL, downloads the body, decrypts it as a stream unless the URL opts out, and parses
 * it with parseConfigStream and parseConfigJson. It then saves changed text through the settings
 * contract and reports to the stored listener on the main thread. The loading and callback fields
 * are shared between the loader and its task, and they let only one request run at a time.
 */
package com.garrotor.advert.config;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Base64InputStream;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.annotation.VisibleForTesting;
import androidx.annotation.WorkerThread;

import com.garrotor.advert.AdSettingsWriter;
import com.garrotor.advert.RequestMetrics;
import com.garrotor.advert.ServiceUtils;
import com.garrotor.advert.VerveAdSDK;
import com.garrotor.advert.VerveJob;
import com.garrotor.advert.collect.AdIdInfo;
import com.garrotor.advert.collect.CipherProvider;
import com.garrotor.advert.collect.StatisticsManager;
import com.garrotor.advert.internal.ConnectionHelper;
import com.garrotor.advert.internal.DeviceUtils;
import com.garrotor.advert.settings.ConfigSettings;
import com.garrotor.advert.settings.ServiceLocator;
import com.garrotor.advert.settings.StorageProvider;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;

import org.json.JSONException;
import org.json.JSONObject;

public final class ConfigLoader2 extends CipherProvider implements VerveJob<AppKeys, VerveJob.JobResultListener<AdRequest2, AdRequest2>> {
  /**
   * Text of the embedded default config. The constructor fills it from the encrypted seed,
   * loadDefaultConfig replaces it with the Base64 seed when parsing fails, and parseDefaultConfig
   * reads it.
   */
  private String configJson;

  /**
   * Endpoint the request URL is built from. startConfigRequest replaces it with any non-empty
   * apiKey, and buildConfigUrl drops everything from its first query marker onward.
   */
  private String baseUrl;

  /**
   * App identifier from the latest startConfigRequest. It is sent as a query parameter and passed
   * as the key argument when the task creates the response cipher.
   */
  private String partnerKeyword;

  /**
   * Set by startConfigRequest when a task starts. Cleared by deliverResult or by a failed start,
   * and while it is set, new requests start no task.
   */
  private boolean loading;

  /**
   * URL of the most recent request, written from the background task just before the connection
   * opens.
   */
  private String requestUrl;

  /**
   * Listener of the request in flight. The task reaches it through its weak reference to the
   * loader and calls it from deliverResult.
   */
  private JobResultListener<AdRequest2, AdRequest2> callback;

  /**
   * Decrypt cipher for the embedded seed, created lazily by getCipher and shared by every
   * decryptConfig call.
   */
  private Cipher cipher;


  /**
   * configJson is still null here, so getDefaultConfigJson always tries to decrypt the built-in
   * seed. If that fails, configJson stays null and loadDefaultConfig falls back to the bundled seed.
   */
  public ConfigLoader2() {
    // Default endpoint. It stays in use unless a request supplies a non-empty apiKey.
    baseUrl = "https://config-service.example/config";
    configJson = getDefaultConfigJson();
  }

  @Nullable
  private String loadBundledConfig() {
    // The decoded text is used only as a last resort, after the encrypted default fails to decrypt
    // or parse.
    String encodedSeed = "eyJzdGF0dXMiOiB7ImNvZGUiOiAwLCJtZXNzYWdlIjogInN1Y2Nlc3MifSwiY29uZmlncyI6IHt9fQ==";
    String json = null;

    try {
      byte[] b = Base64.decode(encodedSeed, Base64.CRLF);
      json = new String(b, "UTF-8");
    } catch (Exception e){
    }
    // Any decoding failure leaves json null, so the following parseDefaultConfig call also returns
    // null.
    return json;
  }

  @Nullable
  private AdConfig parseDefaultConfig() {
    AdRequest2 response = null;

    try {
      response = parseConfigStream(new ByteArrayInputStream(configJson.getBytes("UTF-8")));
    } catch (Exception e) {

    }

    return response != null ? response.getConfig() : null;
  }

  @Nullable
  private static StorageProvider getSdkComponent(@Nullable Context context) {
    if (context != null){
      try {
        Method method = VerveAdSDK.class.getDeclaredMethod("al33zq", Context.class);
        method.setAccessible(true);
        return (StorageProvider)method.invoke(null, context);
      } catch (Exception ignored){
      }
    }

    return null;
  }

  /**
   * Tries the current default text first, then the Base64 seed. The fallback overwrites
   * configJson, so later calls go straight to the seed.
   */
  public AdConfig loadDefaultConfig() {
    AdConfig config = parseDefaultConfig();

    if (config == null){
      configJson = loadBundledConfig();
      config = parseDefaultConfig();
    }

    if (config != null) {
      // Publishes the supplementary-data base URL through the static AdServerConfig field, so
      // other code sees the endpoint of the config just loaded.
      AdServerConfig.baseUrl = config.getSuppDataConfig().getBaseUrl();
    }

    return config;
  }

  /**
   * Builds the cipher once in decrypt mode through the inherited factory method. It is
   * synchronized so that concurrent first calls cannot create two instances.
   */
  private synchronized Cipher getCipher() {
    if (cipher == null) {
      cipher = getCipher(Cipher.DECRYPT_MODE);
    }
    return cipher;
  }

  /**
   * Decrypts only while configJson is null or empty, so later calls return the cached text. If
   * decryption fails, the field stays null and the next call tries again.
   */
  String getDefaultConfigJson() {
    if (TextUtils.isEmpty(configJson)){
      configJson = decryptConfig("EePPUS+08Nvw4A3LwDqogTM12c9GJl2ZHkLflBGR1XHfAisVkduSrkKeRKJokYxiCxYWSdwB2s3RRkwFLT/zg46rnpvssd5KmEgqRn1v6YdIDKl+vTdtMB6mYGk7Ur19q5HL1GoyBi+gJeOAM3e4Z144yA+rsVfAKpAcmlPOAwpjrX3DNp2hNZqvAz9SczO/h/1aWUqI9yiDOebumbalKDmvL/cCY2YMCPpsqdOVt0q5Hopc+2qJxNgu1n1AstzOlVuMUFxn3cpymMLGWtiPjSPu940djFLXSiQsjoiK+bDRH9wsvUKrRyaKP17C3piXm1svyAu9eRqd/qEgUis/gRgCqCsswOn15ZCvqitCn+bGTt8PvAdhjCbetiVgPcuzBRhJ19tdB4Tq38I38FT3yliIZHNUIVTNP/Ly3oVKspcUrRb5T0aPq4+wJAGULbj7VOwKO3EhoiXWsrKpPlyUQV2Khsf7cHhpdV01CT0qzqWp8cJyossUaKZPnwT7Gx9YRhx1Ds2uaTQnRNKofMWGXhm/ThDxA7zy3kk1AaYLPd1THoVrC5b7YMyjywlQgiL7PMTzUtBrNDE8Js+x+UPA/LwBrXKe2lFo3f+AaKYnYMSXh6FVm+mpvpsDe7ixGLwyuD2LwVn/aN2dWsIhlX9Ne/43+0KUAnzuTAMKBv1LHIPCd7b8jdOX9j0mJhv+fSzJYYF9qHcvArn1/SE21iagrJmWCNbrSJBA+SYSAVJA6t//mSrLrlPoLqher/+WrhFiPYWDbc0WxbMKzxJMC8IYFQC3J7esm+8VOMKigL9r5I2OCzeofaU6PKWpCif00vsa2RyTl9olrbeL40En1l3WtgzryYN+vBQgbvWsL/qNhMj15yMNnyFEF3+IV7X+K7sYwjER7GnMuOQ6x0AApAOQrI7Mf76qkUU5ceNw218jp4tqUnSob4c2Qa9gMHIqteL+GaYFSkETXFqTgHFIXWMVKJBLlfTknpCMnlGQtN8Fm6OexKEjZDp4AeEAXMTDcsrEeAlU8Qvl8DspgjaOPz5bt1MY2/rqYDOKGjwbcsDS3SzDdrskxHrJ+mw1ca6RaajbLLDY4H/7Qc9WvIw6Bj4S+bMC1JyyKlmYIqMRV9z/7yzP+uvrxakvoDEVzXbXjV5SK5yN2Al71/6e80cgGsMZZGuN1/OSjasDAqDnE+QmP9+EnONy0HghaQ42CztaHWCGOFXmY3AeHrMmCa2B7jFYiEyFkBgrMRzqMdcX2leLrjIqF1BBwVuxxqKaoxLMmEuiMMtsRkT9Q09RLDMbCgCRyVxP083Uh0axeZGngpgd2ssIGWccPIPi3kN0RlHweWea6ipx9Pf0YjTM9fY4ymA2quujK/VODXWORFTEWipBYx9PKPYGeSngMxRSoBvLAPJ8tJ5RjYVEOIqaxPhJBSFpfBFCwvKrFTFkTU0NBOVhtmt4Up+2x0tDTFalgOvHioY2z4k4/N2QB5YOvDOuu6KjDkJ0e1pHYpPeQPuWks2XDBgnZGqLZ7fFurPwROuhGQ0tsC6k7aNrLVm9NCHWzoZYcCqmlqKCBBiAYetKmcMJ0lYtcvEHm+80X6ALoeXBJKVSidsN1hSqfA6EELHV+pgLo0wb59rwU3fsN/eZ24/84ZScx2iqidLfmmlUBrhdSpuEPKnDCBOGP57UU3YBlDkvmvrkixuMnBXPf4T4d+u27gGmvGM50x7ObUr0syJHuo3XurytdYWbgiAx7KLaM0H0otIVn+yAFqfDKRuMn+7KQImXa5b9T7vw6g8XbgggeQ19qeyoaU7LmjeU28MKzVC/kkTzjc5pdI9gL9RNqLlpWruCy0cJjqKknhrK2Nnl5DdciUcRAd8I0NhBZjb6wtDYHiKTr8vIBa40b7+I1TJi8hVe950HCAV5y4migr050/vqeFsehySru8HpTv6wBuIiUXPUhDF18jpUaCWSSQrTaMQSA5L53H9FAbS+Ps2bz5J0AUs13ImADMsJRTXj+cyXa5rzzOsWTF6kLFBAXqJYIhxkhSPZV1mfDcqMWw2jwgEO31YpBQz3AMgwzEMuLZpIlr1fTmhHYU8XIN+YzR7RJ+wgziPka9LCa9+e41OGOKDym4PxvVNNu/tLsuHAhOK4IlQWAptunpXcMJNWkvc5YUmoJFq3IOrvVrHN7CBegS9G+MBJ7CiADBNKHcgcnxD8ANXjleWJCNhtvn68z1ws5PMocJ+KHuwdEbmFt4zEkuKVMKKbFMUApykg8aR4AHHebxD1baiz+HGGXdkYLBDhlcim5g4vnIGa2vcJtKpawjivoDGoK++MSkCD++eeMc+Dc+OPRY+0kFUkRqjdM/j47c/nOS+K9aDGFV9OhHON6cPQIadJnkRZ6CU+0jTrCI548GzbK4Z0RRh/uMKlFt22k4q582EWBrX8CpbjXih/fllWdAobILDF7r9giKh0g4VsFE19isVLtRzCSW+i7mYvPfms9SVMD9LsSABdW1f+YwPGiNDr28EK8A2TY5fiR7OViyp/VeQJSyVsDrTbI4yC7friRIv4zOwNkX83SVWfe27WkF7+3cxmT3Bp0g5HScyr2Nci5tO3ZHE4LuQziAQTdNNQMhVzUeHCsiyCEBax9z+G9xZS+y0H1CgXE9j7KLVWZmV3DJE0ZiSolMQZmmJFsBLuUdnBm+kpxcMx6NClL/cao62TjNcjYeoNbSHRaApnYYEHmlNHrEMj6DsLFJjL3BnFoabZUFcA++Iyd0XvWy4SF2VhFVcIHnVMCWOj2S1j2gLwqjsjPbBdDq1sbK6PEhxEDxJoQA3PdWjA5e1iMGOIT4JCxlp6Q7XifCFlAJcvx1gPKEj1jxz+NEJabIXTskQQC+mJTI6nR0/O6J147YnAEPy+B6Z4phrosZ/AFXQ8QGuZxz4kh/7TDvVMhcIQGc7L56d5012zUxs1gOhwO9CYQ4pjohdM/JkMciB2jJ99Yu7as+LIpDkHwB44vZDq374SOMB1RELHZgMRDK507Vn91wmVZJT8VxHda5f/2i+GzqxSf8lxPIj/7HwxWT49FN7r7Ggdm7jXMIrK5KokCo3hHBi8BaAOWNIpZDLww5gFJJ6lzMyF3Hlp7OQbwK5k80PJ9TsFnBQVOX7Ed95IeeJCK6Pu4dbaysTt72/udMPG68ToPQ1jbIMf5LIIw2TXWoXFW+udTskK+zXzbViegR0294Cf0qBxNX7yQN74D1kDUAHpro3SlivDyODmLZ0If/0KUGz5/5wu6t3/gwC7N+cPlPKnMDAAg7+iB01JmhLeQat4cTMz5yQKUB/dqgu9HM5BCZ4rEi3idP3th3SFiVASm4kSnw9pjCyNyYTrmrGyx2JMwPgXqDPKZQ85xrlfAc7slhFJqjCPdg4mfvFjQpHrdrwpWKlVxz+1BxSiX1Q+/CUmExKQW+U2hUlXkWUbKDXc1mwvxCy06CorNQ7StSlUfyxhec3AKo4U1y7pxbg2d52s9d2Rg9OMREl/MP7p3fYY4QN0SZKmXaI3Zamx/YxKQfVTmkac1R/Wua1ayYr2uReE6o69jxv0wCKRI3io9vMdoP4kCOzlgaH4B+YcsGHNLJ3TajapBGqT+NM5v+OyIPbc3h0v4ATHN4Z3cofbtBuNvS2ab4PVGF2DMUOjxTRoIW5ZNwEh8HpHpVZmcfS3TY51xmNlh/57bRTdrqk87lZw0rqtMXA6ZTxlKOqoXPFbjZXmPDMM1JactJCa8IFZ2stRh7VKr7vUG7guHioOVA5+dtBvONlnwOvExuZbwXxrepsK5Rr6EKLbwJQIvCFhFPea7FZVE0Ux0mF8aKLgALvUchClN2j0p8wecw6sJoRYBvHmf5ysHiibNnZHT3u+m71nklXIjnOZnsVav5ZMHT6OM2hajlTHSDlDDMTgX0uG/sqF//dzUq+FeIsBdFQ8NGbY3cVxqsE6FfEXzJYH7Ub3s30ixlXKgH6lRLqxgDG2+EjWdVvpOUakxNVH5ui2YcbzVnXfjw8uOQi4G4JS17FYg6J2wCXwQN0KRE3dAbZonsxUoovD3Nba4mAyxYytZB9Nc4RKI9wFl+dgKr4cFdO1bRdTHvjwqDR2IImmbyaGFKA0wI/CWXj/z//WhlNQOMIvISYI4AJRHnRFgitKgzPkTmiWYiuZM4VkSYCSXoCKiWdsLD3irR8os6oSsNv0gLSOTTceSmIHIHOFNgYUrsC9ZDA19pBxP7tZyueanIUn1alTiy1hyM2PyGNdytUyX2iVlpJEa0MUV/DPFZ+x+VIzHHGNXTOWwpYPkggvhxzbf5zqG98I8fhp1+8LteTsdq6u59HuvkUjLwFTs1qo8IseUSDw2kgI+avFD1vgEznV//E+PVQGgTxR2lxm48zUkLvZJ2gnWCnI5FTboiXqovMI/Nu6Y3kimxyIbkAY1163rT86cidxNzfgCpm91/pcaEPK5XsV99fiJP1fjXZEa/wodJuK7S25tXc9UhkK9vMWKpPefkAAbdEtEnvgt1kt3ojO8fqBfAUzYo6yiV3IYVtM/mJ4qaRSYHjv/F13RnRl9XzDdZFfLm9lSPaHGapwaFRPA+47GppnBFl1aFzbhso9XG0D9X8XjCnOzQQGMXWzsrOOIcBAdqgE3+fNdrgabbFU4HCHuv/fWP96zEzTNFUt2SLdQniYcu8sHkaf9lMhL/wzVetw9S3FPz8jdAszXCfZdpywkjqeowg+RaK/G0YNoKd7gD+TgUCkU1aOnF0zKQwy/sg8y0+dku+DxlCjSth49jCN2v+tgw4uLVSUi7o1L8TsuHf6piQcFCAXvXxy+df/CciR7AJkCjh0Zx40zCe7pJ06WZihlZOVm4F0gaYRdzhh8rsHBiZgKKZLlUbxBrRKhL6RgQJrsofAl2IYdrW/YfT84qb/KxxnWo+Fd+J8pdSsOEkvTcJxZPM71+4ftlHd3ojWSxiBAFgteJo133B40ui2gTiIDbY3NtUE+mo5vTKo1dQD5bOm7o6UVCrB8s8JZLqHpndayjFKyURxKN7NVKdv7Io+B21b/xT5FYO1X4uJkoN4NQ2MmSRMGBMKaDgGv0HZhnH6yerlDCxpvWQZcV3KJicaDM7ueXF04WoB2xz9SKJZ2IRmFQqoXsFaU6qxFnOc3Va+X+2Cu252Ev+X+YDFtlU9aDFMABwt/AMvhPJO1mQHkaAKBSNdD7bSBHatNVQkqjXvuD57mg7QZo/W6BNuuSL6XtiOyyQJntMppXJfy0tQQbO+Dze8x9TcskKb0Q8ri8EiWiXde6E+6qgExbwSDlnzJwx63+vIKiuBLa4iypS2LqjPKIMVPvH90H+BLATVJ9RhLVsVms/yHzZ1rYqoD2R1A1Aduxidq/zG8VZ3XqtQslDJNHyhnqzV0rii1Bv8XTvZCwU2/fhCSqaCcY9uE6cSsIIFfoYJMZ9vxOXvBUD4U+5tYgkydRiht0ZFuRZIvjwizSVoEiQUf4izIQncUzEhDJYx1PzGc2Y+YhZGbjl7mN9pxMhVGBfp16bZ8YSEC8R6ceXaxRDn12pc9yGOnwyFgBm9MPJAY+cuAHqcy5HJyib0HPn592HZZ/zjDN9pGz2vwwb5eTZH3X5lGCUokwTGMIk5twQnyHmZWwz+DdCFLhq9B5oD5WlDiOCZac4Ewf3rWOF4hc2eetcQqyTOVtQB0a0cxd3Zb5JMm6pVOWGFSU27TglTqn8zgBos25rPaZ2PlKVv4Ic2YwHefyIg5TNwnC9u5pB/cUz8ZFfoiWmfBpL42maRhIGxV05sD+/ydN3oW4BBJn9TVPEu967Dx11JakvRmfG7Mvw=");
    }
    return configJson;
  }

  @Nullable
  private AdConfig loadStoredConfig(@NonNull Context context) {
    String configJson = getStoredConfigJson(context);
    AdRequest2 response = null;
    if (!TextUtils.isEmpty(configJson)) {
      try {
        response = parseConfigStream(new ByteArrayInputStream(configJson.getBytes("UTF-8")));
      } catch (IOException e) {

      }
    }

    return response != null && isConfigComplete(response.getConfig()) ? response.getConfig() : null;
  }

  @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
  @Override
  public boolean execute(final Context context, final AdConfig config, AdIdInfo adIdData, long userIdSalt, final VerveJob.JobResultListener<AdRequest2, AdRequest2> callback) {
    return fetchConfig(context, callback);
  }

  /**
   * The app identifier comes from ServiceUtils. When the settings store is reachable, the
   * diagnostics endpoint becomes apiKey and, if non-empty, replaces baseUrl for this and later
   * requests.
   */
  private boolean fetchConfig(Context context, VerveJob.JobResultListener<AdRequest2, AdRequest2> callback) {
    AppKeys keys = new AppKeys();
    keys.appId = ServiceUtils.getPartnerKeyword(context);

    ServiceLocator component = getSdkComponent(context);

    if (component != null){
      keys.apiKey = component.getDiagnosticsSettings(context).getDiagnosticsEndpoint();
    }

    return startConfigRequest(context, keys, callback);
  }

  /**
   * Overload for callers that already hold AppKeys; it skips the lookup in fetchConfig.
   */
  public boolean execute(Context context, AdConfig config, AdIdInfo adIdData, long userIdSalt, AppKeys appKeys, JobResultListener<AdRequest2, AdRequest2> listener) {
    return startConfigRequest(context, appKeys, listener);
  }

  private boolean startConfigRequest(Context context, AppKeys appKeys, JobResultListener<AdRequest2, AdRequest2> listener) {
    // Both keys are written before the loading check. A call made while a task runs still changes
    // partnerKeyword and baseUrl, and the running task reads these fields when it builds its URL
    // and cipher.
    partnerKeyword = appKeys.appId;
    String apiKey = appKeys.apiKey;

    if (!TextUtils.isEmpty(apiKey)){
      baseUrl = apiKey;
    }

    // Only one request runs at a time. A call made while loading returns true without starting a
    // task, and its listener is never stored or called. deliverResult clears the flag, as does a
    // failure to start the task.
    if (!loading) {
      loading = true;
      callback = listener;
      try {
        // Uses the shared thread pool instead of the default serial executor, so this task does
        // not queue behind other AsyncTasks.
        new ConfigTask(context, this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
      } catch (Throwable e) {
        // A start failure, for example a rejected execution, reports synchronously to the listener
        // on the caller's thread and returns false, and the flag is reset so a later call can
        // retry.
        loading = false;
        AdRequest2 result = new AdRequest2();
        result.setResultCode(-1);
        result.setErrorMessage(e.getMessage());
        listener.onError(result);
        return false;
      }
    }

    return true;
  }

  public AdConfig readStoredConfig(Context context) {
    return loadStoredConfig(context);
  }

  @VisibleForTesting
  String buildConfigUrl(Context context, int requestSeq) {
    /*
    Return url of config file with given config server host and base config file name
     */
    String baseUrl = this.baseUrl;
    boolean isEncrypted = true;
    int index = baseUrl.indexOf("?noEnc=1");
    if (index > -1) {
      isEncrypted = false;
    } else {
      index = baseUrl.indexOf('?');
    }
    if (index > -1) {
      baseUrl = baseUrl.substring(0, index);
    }
    // A builder with no scheme or path renders as just the query, starting with a question mark,
    // which is then appended to the trimmed base.
    Uri.Builder builder = new Uri.Builder();
    builder.appendQueryParameter("platform", "android")
        .appendQueryParameter("osVersion", Build.VERSION.RELEASE)
        .appendQueryParameter("region", Locale.getDefault().getCountry())
        .appendQueryParameter("sdkVersion", "3.8.1")
        .appendQueryParameter("bundleID", context.getPackageName());

    if (!DeviceUtils.isBlank(partnerKeyword)) {
      builder.appendQueryParameter(
          "partnerKeyword", partnerKeyword);
    }
    // sn is the per-request sequence number the task takes from the settings store, or 1 when no
    // store is reachable.
    builder.appendQueryParameter("sn", String.valueOf(requestSeq));
    if (!isEncrypted) {
      builder.appendQueryParameter("noEnc", "1");
    }

    return baseUrl + builder.build().toString();
  }

  @VisibleForTesting
  @WorkerThread
  void saveConfig(Context context, String response) {
    ServiceLocator component = getSdkComponent(context);
    if (component != null) {
      ConfigSettings contract = component.getConfigSettings(context);
      contract.edit(context).setResultKey(response).apply();
    }
  }

  @Nullable
  @VisibleForTesting
  synchronized String getStoredConfigJson(Context context) {
    ServiceLocator component = getSdkComponent(context);
    if (component != null) {
      ConfigSettings contract = component.getConfigSettings(context);
      return contract.getResultKey();
    }

    return null;
  }

  /**
   * Only checks that a result key exists. It does not parse it, so it can return true for text
   * that loadStoredConfig would reject.
   */
  public static boolean hasCachedConfig(@NonNull Context context) {
    ServiceLocator component = getSdkComponent(context);
    if (component != null){
      ConfigSettings contract = component.getConfigSettings(context);
      return contract.hasResultKey();
    }

    return false;
  }

  @Nullable
  private synchronized String decryptConfig(@Nullable String encodedResponse) {
    if (encodedResponse != null) {
      try {
        Cipher cipher = getCipher();
        byte[] data = Base64.decode(encodedResponse, Base64.CRLF);
        return new String(cipher.doFinal(data), "UTF-8");
      } catch (Throwable e) {

      }
    }

    return null;
  }

  /**
   * Parse config from given stream.
   * @param input stream to read config data from. The stream will be closed prior to returning.
   * @return parse result; it carries an error status if parsing fails
   */
  @VisibleForTesting
  @NonNull
  AdRequest2 parseConfigStream(InputStream input) throws IOException {
    // Lines are joined without separators, so the stored text has no line breaks. The result has
    // result code -1 unless the status code is 0.
    AdRequest2 response = new AdRequest2();
    BufferedReader bufferedReader = null;
    try {
      bufferedReader = new BufferedReader(new InputStreamReader(input, "UTF-8"));
      StringBuilder stringBuilder = new StringBuilder();
      String line;
      while ((line = bufferedReader.readLine()) != null) {
        stringBuilder.append(line);
      }
      String json = stringBuilder.toString();
      response.setResponseJson(json);
      ValidationResult validationResult = parseConfigJson(json);
      if (!validationResult.isValid()) {
        // Routing validation failures through an exception sends them down the same catch path as
        // I/O and JSON errors, with message validation error.
        throw new JSONException("validation error");
      }
      AdConfig config = validationResult.schema;
      // If JSON was parsed, but didn't contain a status section,
      // we will treat it as a server error (since we received a JSON, but not the one we expected).
      if (config.status == null) {
        // Example: a body whose parse succeeds but has no status ends with result code -1, status
        // code -1 and this message.
        config.status = new CacheKey();
        config.status.code = -1;
        config.status.message = "Unknown status, status missing in response!";
      }
      // Example: status code 2 leaves result code -1 with no config and no error message, and the
      // status code and message are still copied.
      response.setResultCode(-1);
      if (config.status.code == 0) {
        // The config is initialized before it is attached, so callers of getConfig receive an
        // initialized object.
        config.initialize();
        response.setConfig(config);
        response.setResultCode(0);
      }
      response.setStatusCode(config.status.code);
      response.setStatusMessage(config.status.message);
    } catch (Throwable e) {
      // Any failure, whether I/O, invalid JSON or validation, becomes result code -1 with the
      // exception message as error message.
      response.setResultCode(-1);
      response.setErrorMessage(e.getMessage());
    } finally {
      try {
        if (bufferedReader != null) {
          bufferedReader.close();
        }
      } catch (IOException e){}

      // Closing input separately covers the case where the reader was never created.
      try {
        if (input != null){
          input.close();
        }
      } catch (IOException e){}
    }
    return response;
  }

  /**
   * Rejects a config if any listed section getter returns null. loadStoredConfig then returns
   * null, and the caller has no stored config to use.
   */
  private boolean isConfigComplete(AdConfig config) {
    return config != null
        && config.getSuppDataConfig() != null
        && config.getHeadingConfig() != null
        && config.getProcessesConfig() != null
        && config.getBatteryConfig() != null
        && config.getDeviceConfig() != null
        && config.getLocationConfig() != null
        && config.getDemographicsConfig() != null
        && config.getProxyConfig() != null
        && config.getLog() != null
        && config.getRefreshConfig() != null
        && config.getSettingsConfig() != null
        && config.getViewabilityConfig() != null
        && config.getTemplateBaseUrlConfig() != null
        && config.getApplicationDetailsConfig() != null
        && config.getGeneralConfig() != null
        && config.getIntegrationDetailsConfig() != null
        && config.getVideoPlayerConfig() != null
        && config.getVideoWifiConfig() != null
        && config.getVideoCellularConfig() != null
        && config.getVastParsingConfig() != null
        && config.getVastRequestConfig() != null
        && config.getNotificationsConfig() != null
        && config.getNetworkStatisticsConfig() != null
        && config.getCellularNetworkConfig() != null
        && config.getCreativeErrorConfig() != null
        && config.getSuppDataErrorConfig() != null
        && config.getFeaturesConfig() != null
        ;
  }

  @VisibleForTesting
  ValidationResult parseConfigJson(@NonNull String json) {
    ValidationResult result = new ValidationResult();
    List<String> knownKeys = Arrays.asList(
            "status",
            "code",
            "message",
            "configs",
            "location_config",
            "battery_config",
            "device_config",
            "demographics_config",
            "settings_config",
            "heading_config",
            "processes_config",
            "supp_data_config",
            "viewability_config",
            "refresh_config",
            "log_config",
            "proxy_config",
            "template_base_url_config",
            "application_details_config",
            "general_config",
            "integration_details_config",
            "network_statistics_config",
            "cellular_network_config",
            "notifications_config",
            "creative_error_config",
            "supp_data_error_config",
            "video_player_config",
            "video_wifi_config",
            "video_cellular_config",
            "vast_request_config",
            "vast_parsing_config",
            "analytics_application_details_config",
            "features_config");
    JSONObject jsonObject = JsonHelper.parseObject(json, result);
    if (jsonObject != null) {
      JsonHelper.checkKeys(jsonObject, null, knownKeys, result);
      AdConfig config = new AdConfig();
      JsonHelper.checkJson(json, knownKeys, result);
      JSONObject status = JsonHelper.findObject(jsonObject, null, "status", result);
      CacheKey key = null;
      if (status != null) {
        key = new CacheKey();
        key.code = JsonHelper.readInt(status, "status", "code", result);
        key.message = JsonHelper.readString(status, "status", "message", result);
      }
      config.status = key;
      // Validate only status if it exists with non-success code
      if (key != null && key.code > 0) {
        JsonHelper.checkKeys(jsonObject, null, Arrays.asList(
            "status",
            "code",
            "message"), result);
      } else {
        JSONObject configs = JsonHelper.findObject(jsonObject, null, "configs", result);
        if (configs != null) {
          ConfigSections configSections = new ConfigSections();
          // optString returns a nested object as its JSON text and a missing key as an empty
          // string, so each section is kept as a string and then checked by validateSection.
          configSections.locationConfig = configs.optString("location_config");
          JsonHelper.validateSection(configSections.locationConfig, "location_config", result);
          configSections.batteryConfig = configs.optString("battery_config");
          JsonHelper.validateSection(configSections.batteryConfig, "battery_config", result);
          configSections.deviceConfig = configs.optString("device_config");
          JsonHelper.validateSection(configSections.deviceConfig, "device_config", result);
          configSections.demographicsConfig = configs.optString("demographics_config");
          JsonHelper.validateSection(configSections.demographicsConfig, "demographics_config", result);
          configSections.settingsConfig = configs.optString("settings_config");
          JsonHelper.validateSection(configSections.settingsConfig, "settings_config", result);
          configSections.headingConfig = configs.optString("heading_config");
          JsonHelper.validateSection(configSections.headingConfig, "heading_config", result);
          configSections.processesConfig = configs.optString("processes_config");
          JsonHelper.validateSection(configSections.processesConfig, "processes_config", result);
          configSections.suppDataConfig = configs.optString("supp_data_config");
          JsonHelper.validateSection(configSections.suppDataConfig, "supp_data_config", result);
          configSections.viewabilityConfig = configs.optString("viewability_config");
          JsonHelper.validateSection(configSections.viewabilityConfig, "viewability_config", result);
          configSections.refreshConfig = configs.optString("refresh_config");
          JsonHelper.validateSection(configSections.refreshConfig, "refresh_config", result);
          configSections.logConfig = configs.optString("log_config");
          JsonHelper.validateSection(configSections.logConfig, "log_config", result);
          configSections.proxyConfig = configs.optString("proxy_config");
          JsonHelper.validateSection(configSections.proxyConfig, "proxy_config", result);
          configSections.templateBaseUrlConfig = configs.optString("template_base_url_config");
          JsonHelper.validateSection(configSections.templateBaseUrlConfig, "template_base_url_config", result);
          configSections.applicationDetailsConfig = configs.optString("application_details_config");
          JsonHelper.validateSection(configSections.applicationDetailsConfig, "application_details_config", result);
          configSections.generalConfig = configs.optString("general_config");
          JsonHelper.validateSection(configSections.generalConfig, "general_config", result);
          configSections.integrationDetailsConfig = configs.optString("integration_details_config");
          JsonHelper.validateSection(configSections.integrationDetailsConfig, "integration_details_config", result);
          configSections.notificationsConfig = configs.optString("notifications_config");
          JsonHelper.validateSection(configSections.notificationsConfig, "notifications_config", result);
          configSections.videoPlayerConfig = configs.optString("video_player_config");
          JsonHelper.validateSection(configSections.videoPlayerConfig, "video_player_config", result);
          configSections.vastRequestConfig = configs.optString("vast_request_config");
          JsonHelper.validateSection(configSections.vastRequestConfig, "vast_request_config", result);
          configSections.vastParsingConfig = configs.optString("vast_parsing_config");
          JsonHelper.validateSection(configSections.vastParsingConfig, "vast_parsing_config", result);
          configSections.videoWifiConfig = configs.optString("video_wifi_config");
          JsonHelper.validateSection(configSections.videoWifiConfig, "video_wifi_config", result);
          configSections.videoCellularConfig = configs.optString("video_cellular_config");
          JsonHelper.validateSection(configSections.videoCellularConfig, "video_cellular_config", result);
          configSections.networkStatisticsConfig = configs.optString("network_statistics_config");
          JsonHelper.validateSection(configSections.networkStatisticsConfig, "network_statistics_config", result);
          configSections.cellularNetworkConfig = configs.optString("cellular_network_config");
          JsonHelper.validateSection(configSections.cellularNetworkConfig, "cellular_network_config", result);
          configSections.creativeErrorConfig = configs.optString("creative_error_config");
          JsonHelper.validateSection(configSections.creativeErrorConfig, "creative_error_config", result);
          configSections.suppDataErrorConfig = configs.optString("supp_data_error_config");
          JsonHelper.validateSection(configSections.suppDataErrorConfig, "supp_data_error_config", result);
          configSections.analyticsApplicationDetailsConfig = configs.optString("analytics_application_details_config");
          JsonHelper.validateSection(configSections.analyticsApplicationDetailsConfig, "analytics_application_details_config", result);
          configSections.featuresConfig = configs.optString("features_config");
          JsonHelper.validateSection(configSections.featuresConfig, "features_config", result);
          config.values = configSections;
        }
      }
      result.schema = config;
    }
    return result;
  }

  @Override
  public int getJobType() {
    // Returns the fixed type code 1000 that identifies this job.
    return 1000;
  }

  /**
   * Holds the context and the loader through weak references, so a pending request does not keep
   * them alive. If either is gone when the work runs, the result is -1 with Internal Error. It has
   * its own cipher factory for the response, separate from the loader's seed cipher.
   */
  static class ConfigTask extends AsyncTask<Void, Void, AdRequest2> {
    private final WeakReference<Context> contextRef;
    private final WeakReference<ConfigLoader2> loaderRef;
    private final CipherFactory cipherProvider;

    ConfigTask(Context context, ConfigLoader2 loader) {
      contextRef = new WeakReference<>(context);
      loaderRef = new WeakReference<>(loader);
      cipherProvider = new DefaultCipherProvider();
    }

    @Override
    protected AdRequest2 doInBackground(Void... voids) {
      String scheme = "https";
      Context context = contextRef.get();
      ConfigLoader2 loader = loaderRef.get();
      AdRequest2 response = new AdRequest2();
      // Resolved before the null check. It feeds the statistics check and AdSettingsWriter, not
      // the request itself.
      AdConfig config = ConfigLoader.resolveConfig(context);
      if (context != null && loader != null) {
        HttpURLConnection connection = null;
        RequestMetrics requestMetrics = null;
        try {
          ConnectionHelper.ConnectionParams params = new ConnectionHelper.ConnectionParams();
          params.proxyFlag = 1;
          params.timeout = 10000;
          params.cookiePolicy = ConnectionHelper.CookiePolicy.ACCEPT_ALL;
          int requestSeq = 1;
          ServiceLocator component = getSdkComponent(context);
          ConfigSettings contract;
          if (component != null && (contract = component.getConfigSettings(context)) != null) {
            // Each request takes the next sequence id from the settings store, and the value is
            // sent as the sn parameter.
            requestSeq = contract.nextSequenceId(context);
          }
          String requestUrl = loader.buildConfigUrl(context, requestSeq);
          loader.requestUrl = requestUrl;
          // The URL prefix picks the secure or plain opener and sets the scheme recorded in the
          // metrics.
          boolean isHttps = requestUrl.startsWith("https");
          if (!isHttps) {
            scheme = "http";
          }
          if (isHttps) {
            connection = ConnectionHelper.openSecureGet(requestUrl, params);
          } else {
            connection = ConnectionHelper.openGet(requestUrl, params);
          }

          try{
            // Metrics are collected only when the network statistics interval is positive and the
            // group is enabled. Any exception here, such as a missing section, skips metrics
            // without failing the request.
            if (config.getNetworkStatisticsConfig().getInterval() > 0L && config.getSuppDataConfig().networkStatisticsGroup.isEnabled()) {
              requestMetrics = new RequestMetrics(scheme, RequestMetrics.RequestType.CONFIGURATION, RequestMetrics.detectNetworkType(context));
            }
          }catch (Exception ignored){

          }

          connection.setRequestProperty("User-Agent", DeviceUtils.buildSdkUserAgent(context));

          int responseCode = connection.getResponseCode();

          if (responseCode >= 200 && responseCode < 300) {
            InputStream inputStream;
            // By default the body is read as Base64 with no line wrapping and decrypted as a
            // stream. If no cipher could be created, the raw body is parsed instead.
            if (!requestUrl.contains("noEnc=1")) {
              Cipher cipher = createCipher(context, loader.partnerKeyword);
              if (cipher != null){
                inputStream = new CipherInputStream(new Base64InputStream(connection.getInputStream(),
                        Base64.NO_WRAP), cipher);
              }else {
                inputStream = connection.getInputStream();
              }
            } else {
              inputStream = connection.getInputStream();
            }
            response = loader.parseConfigStream(inputStream);
          } else {
            // Non-2xx statuses carry an error message, so they are delivered through onError.
            response = new AdRequest2();
            response.setResultCode(-1);
            response.setErrorMessage("Configuration request failed with status " + responseCode);
          }
        } catch (Exception e) {
          // The result code is not set here. When the message is non-empty, the error message check
          // below sets -1.
          response.setErrorMessage(e.getMessage());
        } finally {
          if (connection != null) {
            connection.disconnect();
          }
        }

        // The metrics end after the connection is closed and are recorded whether the request
        // succeeded or failed. A recording failure is ignored.
        if (requestMetrics != null) {
          try {
            requestMetrics.markEnded();
            StatisticsManager.recordRequest(context, requestMetrics);
          } catch (Exception ignored){

          }
        }

        // Only a response with no error message and status code 0 is persisted. getResponseJson()
        // holds the raw response text that parseConfigStream read, and that text is what gets stored
        // and compared. Any other outcome, including a parse without a config, ends with result
        // code -1.
        if (TextUtils.isEmpty(response.getErrorMessage()) && response.getStatusCode() == 0) {
          String data = response.getResponseJson();
          if (response.getConfig() != null && !TextUtils.isEmpty(data)) {
            String storedData = loader.getStoredConfigJson(context);
            // If received config equal to stored one, nothing to do
            if (!TextUtils.isEmpty(storedData) && data.equals(storedData)) {
              // Result code 1 means unchanged: nothing is saved, the SDK is not notified and no ad
              // settings are written. Example: the same text fetched twice gives 0 the first time
              // and 1 the second.
              response.setResultCode(1);
            } else { // otherwise update stored config
              // Save the raw text before notifying the SDK and writing ad settings, so later
              // readStoredConfig calls see the same config the SDK was just given.
              loader.saveConfig(context, data);
              notifySdkConfig(response.getConfig());
              // Writes ad settings from the previously resolved config and the new one.
              AdSettingsWriter.write(context, config, response.getConfig());
              response.setResultCode(0);
            }
          } else {
            response.setResultCode(-1);
          }
        } else {
          response.setResultCode(-1);
        }
      } else {
        response.setResultCode(-1);
        response.setErrorMessage("Internal Error");
      }

      return response;
    }

    @Override
    protected void onPostExecute(AdRequest2 result) {
      deliverResult(result);
    }

    /**
     * Runs on the main thread through onPostExecute. The listener is chosen only by the presence
     * of an error message, so a status-2 response, with result -1 and no message, reaches
     * onSuccess, and listeners must check the result code. The loading flag is cleared only when
     * the loader and its callback still exist.
     */
    protected void deliverResult(AdRequest2 result) {
      ConfigLoader2 loader = loaderRef.get();
      if (loader != null && loader.callback != null) {
        if (result.hasErrorMessage()) {
          loader.callback.onError(result);
        } else {
          loader.callback.onSuccess(result);
        }
        loader.loading = false;
      }
    }

    /**
     * Hands the new config to a private static method of the SDK class by reflection. Failures are
     * ignored, and the config already saved stays saved.
     */
    private void notifySdkConfig(AdConfig config) {
      try {
        Method method = VerveAdSDK.class.getDeclaredMethod("hadfseq", AdConfig.class);
        method.setAccessible(true);
        method.invoke(null, config);
      } catch (Exception e) {

      }
    }

    @VisibleForTesting
    synchronized Cipher createCipher(@NonNull Context context, @Nullable String encryptionKey) {
      try {
        return cipherProvider.createCipher(context, encryptionKey);
      } catch (Throwable e) {
        return null;
      }
    }

    /**
     * Fixes the mode to decrypt and delegates to the inherited three-argument factory method.
     */
    static class DefaultCipherProvider extends CipherFactory {

      @Override
      protected synchronized Cipher createCipher(@NonNull Context context, @Nullable String encryptionKey) {
        return createCipher(context, encryptionKey, Cipher.DECRYPT_MODE);
      }
    }
  }
}
