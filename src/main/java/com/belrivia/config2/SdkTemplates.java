/*
 * Holds bundled sample payloads as static string constants: three JSON documents, a VAST 2.0 XML
 * ad and a JavaScript bridge script. The class has no methods and no instance state, so its only
 * behavior comes from Java building each field's value once, when the class is initialized. Every
 * multi-line value is a chain of literals joined with "+" and nothing between the pieces.
 * VERVE_AD_CONFIG_JSON and MEDIABRIX_CREATIVE_JSON are final. VAST_SAMPLE_XML,
 * MEDIABRIX_BRIDGE_SCRIPT and MEDIABRIX_SMART_RISE_CONFIG_JSON are static but not final, so
 * assigning to them replaces the value for every later reader.
 */
package com.belrivia.config2;

/**
 * Bundled sample SDK configuration, creative payloads, a VAST sample and the JS bridge script.
 */
public class SdkTemplates {


  /**
   * Sample SDK configuration, kept as valid JSON whose only whitespace is the indentation inside
   * the literals. Its one tracker lists 17 trigger events and a GET url template whose
   * placeholders sit between percent signs, such as %event_name% and %time_stamp%. The User-Agent
   * header placeholder is upper case, unlike the lower-case url ones. The waterfall has two demand
   * sources, ranked 1 and 2, each with timeout 350; only rank 1 has autofetch true. The rank 1
   * url's t parameter is percent-encoded once: %3D is "=" and %26 is "&". Decoding it gives
   * property=sample_app_mobile&zone=Android_Views, which matches that url's property and zone
   * parameters.
   */
  public static final String VERVE_AD_CONFIG_JSON = "" +
      "{" +
      "  \"generated\": \"2018-09-07 03:46\"," +
      "  \"ttl\": 86400," +
      "  \"version\": \"3.2.1.0\"," +
      "  \"developer\": {" +
      "    \"publisherid\": \"YOUR_PUBLISHER_ID\"," +
      "    \"applicationid\": \"YOUR_APPLICATION_ID\"," +
      "    \"applicationname\": \"Sample Game\"," +
      "    \"active\": true" +
      "  }," +
      "  \"privacy\": {" +
      "    \"coppa\": false," +
      "    \"consentrequired\": false" +
      "  }," +
      "  \"viewability\": {" +
      "    \"moat\": {" +
      "      \"active\": true," +
      "      \"included\": true" +
      "    }," +
      "    \"ias\": {" +
      "      \"active\": true," +
      "      \"included\": true" +
      "    }," +
      "    \"iab\": {" +
      "      \"active\": false," +
      "      \"included\": false" +
      "    }" +
      "  }," +
      "  \"monitoring\": {" +
      "    \"loglevel\": \"info\"" +
      "  }," +
      "  \"trackers\": [" +
      "    {" +
      "      \"triggers\": [" +
      "        {" +
      "          \"event\": \"OnInit\"" +
      "        }," +
      "        {" +
      "          \"event\": \"OnBootstrapFailed\"" +
      "        }," +
      "        {" +
      "          \"event\": \"OnBootstrapReturned\"" +
      "        }," +
      "        {" +
      "          \"event\": \"OnAdRequested\"" +
      "        }," +
      "        {" +
      "          \"event\": \"OnAdReturned\"" +
      "        }," +
      "        {" +
      "          \"event\": \"OnAdUnavailable\"" +
      "        }," +
      "        {" +
      "          \"event\": \"OnAdReady\"" +
      "        }," +
      "        {" +
      "          \"event\": \"OnAdShowing\"" +
      "        }," +
      "        {" +
      "          \"event\": \"OnStarted\"" +
      "        }," +
      "        {" +
      "          \"event\": \"OnResume\"" +
      "        }," +
      "        {" +
      "          \"event\": \"OnPause\"" +
      "        }," +
      "        {" +
      "          \"event\": \"OnAdResume\"" +
      "        }," +
      "        {" +
      "          \"event\": \"OnAdPause\"" +
      "        }," +
      "        {" +
      "          \"event\": \"OnAdClosed\"" +
      "        }," +
      "        {" +
      "          \"event\": \"OnAdRewarded\"" +
      "        }," +
      "        {" +
      "          \"event\": \"OnBackPressed\"" +
      "        }," +
      "        {" +
      "          \"event\": \"OnDestroyed\"" +
      "        }" +
      "      ]," +
      "      \"type\": \"sdk\"," +
      "      \"method\": \"GET\"," +
      "      \"url\": \"https://telemetry.adsdk.example/v2/metrics/?adsvrlineitemid=%line_item_id%&adsvradvertiserid=%advertiser_id%&adsvrorderid=%ordid%&adsvrcreativeid=%crid%&adsvrpropertyadunit=%property%&adsvrzoneadunit=%zone%&mbrixappkey=%app_id%&mbrixdeviceid=%device_id%&mbrixvideoduration=%video_duration%&mbrixhost=%dfp_url%&mbrixsdkversion=%sdk_version%&mbrixsdkbuild=%sdk_build_version%&mbrixos=%os%&mbrixplatform=%platform%&mbrixaction=%event_name%&mbrixclienttimestamp=%time_stamp%&mbrixclientwidth=%screen_width%&mbrixclientheight=%screen_height%&mbrixappsession=%session_id%&mbrixvalue=%value%\"," +
      "      \"header\": {" +
      "        \"User-Agent\": \"%USER_AGENT%\"" +
      "      }" +
      "    }" +
      "  ]," +
      "  \"demandsources\": {" +
      "    \"workflow\": \"waterfall\"," +
      "    \"demandsource\": [" +
      "      {" +
      "        \"source\": \"receptiv\"," +
      "        \"rank\": 1," +
      "        \"timeout\": 350," +
      "        \"autofetch\": true," +
      "        \"url\": \"https://ads.adsdk.example/Ads.AdDeliveryType/AdServer/creative?deviceid=f0a65462-02f5-44bf-ae95-10ca1ad1abe1&carrier=Robi&os=Android7.0&zone=Android_Views&property=sample_app_mobile&manu=samsung&model=SM-G570F&sdk=1.8.1&osversion=7.0&lang=en&device=SM-G570F&connect=WiFi&csdkbuild=000&sdksession=C8199785-B69E-4800-5382-9D160F3D3000&plat=1&t=property%3Dsample_app_mobile%26zone%3DAndroid_Views\"" +
      "      }," +
      "      {" +
      "        \"source\": \"verve\"," +
      "        \"rank\": 2," +
      "        \"timeout\": 350," +
      "        \"autofetch\": false," +
      "        \"url\": \"https://vast.adsdk.example/vast?p=ptnr&b=vastvrvtest&c=999&ui=5B451F98-5949-4E9B-A910-84A9C0485458&appid=com.example.sampleapp&adunit=vastlinear&cc=vast2.0&videoPlacement=stream&videoMime=video/mp4&skip=false&autoPlay=true\"" +
      "      }" +
      "    ]" +
      "  }" +
      "}";

  /**
   * Sample creative payload for the basic media type, built the same way. Some literals break
   * inside a value, for example before ".mp4" or within a pixel host name. The pieces join with
   * nothing between them, so adding a space or newline at a break corrupts the url. imgTall,
   * imgWide, imgLogo, imgBanner, imgPoster and vizuControlLogo are percent-encoded (%3A%2F%2F is
   * "://"), while videoSrc, audioSrc and the bridge sources are plain, so only the first group
   * needs decoding. brandName holds the HTML entity &#174;, not a JSON escape; a JSON parser
   * returns those characters as written. Value types are mixed: payload ids and durations are
   * strings ("22758", "14"), env.id and fCPeriodHrs are numbers, and the vendorPartners flags are
   * the string "true" while flags.sound and flags.haptics are booleans. The reward-confirmation
   * pixel carries the $$mbrixDeviceID$$ token, named like the payload key mbrixDeviceID.
   */
  public static final String MEDIABRIX_CREATIVE_JSON = "{\"sdkType\": \"verve\"," +
      "\"creative_tag\": \"http://templates-dev.adsdk.example/devuser/test-loader.html\"," +
      "\"mraid_tag\": \"https://cdn.adsdk.example/v4.1/mraid-creative.html\"," +
      "\"env\": {" +
      "\"os\": \"Android\"," +
      "\"id\": 1," +
      "\"name\": \"sdk\"," +
      "\"isMraid\": false" +
      "}," +
      "\"mediaType\": \"basic\"," +
      "\"assets\": {" +

      "\"audioSrc\": \"https://cdn.adsdk.example/v4/audio/reward1_mono.mp3\"," +
      "\"vizuSurveySrc\": \"\"," +
      "\"vizuType\": \"\"," +
      "\"vizuControlLogo\": \"https%3A%2F%2Fcdn.adsdk.example%2Fo38%2Fbrands%2Fsurvey%2Fsurvey.png\"," +
      "\"vastSrc\": \"\"," +
      "\"videoSrc\": \"https://cdn.adsdk.example/o38/campaigns/brand/sampleproduct/creative/videos/eng_fitnessbattle" +
      ".mp4\"," +
      "\"imgTall\": \"https%3A%2F%2Fcdn.adsdk.example%2Fo38%2Fcampaigns%2Fbrand%2Fsampleproduct%2Fcreative%2Feng" +
      "%2Fv_endcard.jpg\"," +
      "\"imgWide\": \"https%3A%2F%2Fcdn.adsdk.example%2Fo38%2Fcampaigns%2Fbrand%2Fsampleproduct%2Fcreative%2Feng" +
      "%2Fh_endcard.jpg\"," +
      "\"imgLogo\": \"https%3A%2F%2Fcdn.adsdk.example%2Fo38%2Fcampaigns%2Fbrand%2Fsampleproduct%2Fcreative%2Feng" +
      "%2Flogo.jpg\"," +
      "\"imgBanner\": \"https%3A%2F%2Fcdn.adsdk.example%2Fo38%2Fcampaigns%2Fbrand%2Fsampleproduct%2Fcreative%2Feng" +
      "%2Fcreative.jpg\"," +
      "\"imgPoster\": \"https%3A%2F%2Fcdn.adsdk.example%2Fo38%2Fcampaigns%2Fbrand%2Fsampleproduct%2Fcreative%2Fvideos" +
      "%2Fposter_fb_eng.jpg\"," +
      "\"sdkAndroidSrc\": \"https://templates-dev.adsdk.example/devuser/android.js\"," +
      "\"sdkIosSrc\": \"https://cdn.adsdk.example/v4/bridges/ios.js\"," +
      "\"captionSrc\": \"\"," +
      "\"captionVideoSrc\": \"\"," +
      "\"captionPoster\": \"\"," +
      "\"videoName1\": \"\"," +
      "\"videoName2\": \"\"," +
      "\"videoName3\": \"\"," +
      "\"videoSrc1\": \"\"," +
      "\"videoSrc2\": \"\"," +
      "\"videoSrc3\": \"\"," +
      "\"imgBanner1\": \"\"," +
      "\"imgBanner2\": \"\"," +
      "\"imgBanner3\": \"\"," +
      "\"imgPoster1\": \"\"," +
      "\"imgPoster2\": \"\"," +
      "\"imgPoster3\": \"\"," +
      "\"imgThumbnail1\": \"\"," +
      "\"imgThumbnail2\": \"\"," +
      "\"imgThumbnail3\": \"\"," +
      "\"clickURL1\": \"\"," +
      "\"clickURL2\": \"\"," +
      "\"clickURL3\": \"\"," +
      "\"selectorBackgroundTall\": \"\"," +
      "\"selectorBackgroundWide\": \"\"" +
      "}," +
      "\"copy\": {" +
      "\"brandName\": \"Sample Brand&#174;\"," +
      "\"itemName\": \"\"," +
      "\"introHeaderCopy\": \"\"," +
      "\"brandAreaCopy\": \"\"," +
      "\"itemAreaCopy\": \"\"," +
      "\"optInCopy\": \"\"," +
      "\"optOutCopy\": \"\"," +
      "\"mediaHeaderCopyPre\": \"\"," +
      "\"mediaHeaderCopyPost\": \"\"," +
      "\"loaderCopyPre\": \"\"," +
      "\"loaderCopyPost\": \"\"," +
      "\"ctaCopy\": \"\"," +
      "\"closeCopy\": \"\"" +
      "}," +
      "\"flags\": {" +
      "\"sound\": false," +
      "\"haptics\": false" +
      "}," +
      "\"structure\": {" +
      "\"type\": \"rescue\"," +
      "\"baseColor\": \"\"," +
      "\"opacity\": \"100\"," +
      "\"timerDuration\": \"\"," +
      "\"videoDuration\": \"14\"," +
      "\"displayType\": \"standard\"" +
      "}," +
      "\"trackers\": {" +
      "\"adsvrClick\": \"\"," +
      "\"onlyClick\": \"https://ad.doubleclick.net/ddm/clk/410562067;211037494;x\"," +
      "\"vendorPartners\": {" +
      "\"moat\": \"true\"," +
      "\"nielsen\": \"true\"" +
      "}," +
      "\"pixels\": [" +
      "{" +
      "\"name\": \"impression\"," +
      "\"url\": \"https://tps30.doubleverify" +
      ".com/visit.jpg?ctx=10309481&cmp=20520595&sid=3607622&plc=211037494&num=&adid=&advid=2116933&adsrv=1" +
      "&region=30&btreg=&btadsrv=&crt=&crtname=&chnl=&unit=&pid=&uid=&tagtype=&app=&sup=&DVP_EXID=&DVP_CDID" +
      "=&DVP_DMGRV=&DVP_LAT=&DVP_LONG=&dvtagver=6.1.img&\"" +
      "}, " +
      "{" +
      "\"name\": \"video:100\"," +
      "\"url\": \"https://ad.doubleclick" +
      ".net/ddm/ad/N4268.393831SAMPLEPUBINC/B20520595.211037494;sz=1x1;ord=77A1EC78007E440D818BCAF7C8AC67F1;dc_lat" +
      "=;dc_rdid=;tag_for_child_directed_treatment=?\"" +
      "}, " +
      "{" +
      "\"name\": \"reward-confirmation\"," +
      "\"url\": \"https://metrics.adsdk" +
      ".example/v3/metrics/billable?adsvrLineItemID=22758&adsvrCreativeID=22752&mbrixDeviceID" +
      "=$$mbrixDeviceID$$&adsvrflightid=22758&mbrixProductID=2\"" +
      "}" +
      "]" +
      "}," +
      "\"payload\": {" +
      "\"adsvrLineItemID\": \"22758\"," +
      "\"adsvrFlightID\": \"22758\"," +
      "\"adsvrAdvertiserID\": \"6106\"," +
      "\"adsvrOrderID\": \"5128\"," +
      "\"adsvrCreativeID\": \"22752\"," +
      "\"adsvrPropertyID\": \"14272\"," +
      "\"adsvrPropertyAdUnit\": \"rewarded_nonskippable_rescue\"," +
      "\"adsvrZoneID\": \"14278\"," +
      "\"adsvrZoneAdUnit\": \"dev_json_rescue\"," +
      "\"mbrixAdSession\": \"\"," +
      "\"mbrixAppKey\": \"\"," +
      "\"mbrixAppSession\": \"\"," +
      "\"mbrixBrowserName\": \"\"," +
      "\"mbrixBrowserVersion\": \"\"," +
      "\"mbrixClientTimeStamp\": \"\"," +
      "\"mbrixClientWidth\": \"\"," +
      "\"mbrixClientHeight\": \"\"," +
      "\"mbrixCustom\": \"\"," +
      "\"mbrixDeviceID\": \"3cebf5f3-9f6d-456e-950f-0a7a1d02107b\"," +
      "\"mbrixHost\": \"\"," +
      "\"mbrixOS\": \"\"," +
      "\"mbrixPlatform\": \"\"," +
      "\"mbrixProductID\": \"2\"," +
      "\"mbrixSDKBuild\": \"\"," +
      "\"mbrixSDKVersion\": \"1.8.2\"," +
      "\"mbrixVideoDuration\": \"14\"," +
      "\"frequencyCapping\": {" +
      "\"isFrequencyCapped\": false," +
      "\"fCPeriodHrs\": 0" +
      "}," +
      "\"goal\": {" +
      "\"creativeStartDate\": \"2018-01-18\"," +
      "\"creativeEndDate\": \"2018-03-01\"" +
      "}" +
      "}" +
      "}";

  /**
   * Minimal VAST 2.0 inline linear ad. Duration uses HH:MM:SS, so 00:00:30 is 30 seconds. The
   * single MP4 MediaFile is 600 wide by 396 high, TrackingEvents is empty, and the 300 by 250
   * Companion is empty. The impression url contains a raw '&', which is legal XML only inside
   * CDATA; outside it, it would have to be written &amp;. CDATA text keeps its surrounding
   * newlines and spaces, so urls read from Impression, ClickThrough and MediaFile need trimming.
   */
  public static String VAST_SAMPLE_XML = "" +
      "<VAST version=\"2.0\">\n" +
      "<Ad id=\"preroll-1\">\n" +
      "<InLine>\n" +
      "<AdSystem>2.0</AdSystem>\n" +
      "<AdTitle>5748406</AdTitle>\n" +
      "<Impression id=\"blah\">\n" +
      "<![CDATA[\n" +
      "http://b.scorecardresearch.com/b?C1=1&C2=6000003&C3=0000000200500000197000000&C4=us&C7=http://www" +
      ".scanscout.com&C8=scanscout.com&C9=http://www.scanscout.com&C10=xn&rn=-103217130\n" +
      "]]>\n" +
      "</Impression>\n" +
      "<Creatives>\n" +
      "<Creative>\n" +
      "<Linear>\n" +
      "<Duration>00:00:30</Duration>\n" +
      "<TrackingEvents/>\n" +
      "<VideoClicks>\n" +
      "<ClickThrough id=\"scanscout\">\n" +
      "<![CDATA[ http://www.zone.com ]]>\n" +
      "</ClickThrough>\n" +
      "</VideoClicks>\n" +
      "<MediaFiles>\n" +
      "<MediaFile height=\"396\" width=\"600\" bitrate=\"496\" type=\"video/mp4\" delivery=\"progressive\">\n" +
      "<![CDATA[\n" +
      "https://iabtechlab.com/wp-content/uploads/2016/07/VAST-4.0-Short-Intro.mp4\n" +
      "]]>\n" +
      "</MediaFile>\n" +
      "</MediaFiles>\n" +
      "</Linear>\n" +
      "</Creative>\n" +
      "<Creative>\n" +
      "<CompanionAds>\n" +
      "<Companion height=\"250\" width=\"300\" id=\"555750\">\n" +
      "</Companion>\n" +
      "</CompanionAds>\n" +
      "</Creative>\n" +
      "</Creatives>\n" +
      "</InLine>\n" +
      "</Ad>\n" +
      "</VAST>";

  /**
   * JavaScript bridge in which page objects become handles to native objects through JSON commands
   * built by createCommand. create pushes the object with an empty _id and sends 'Create' with its
   * array index; the reply calls ranCreate, which stores the returned id at instances[index]. That
   * index is the position at push time, so ranCreate must run before removeInstance splices the
   * array and shifts later entries. raiseCommand calls mbx_internal.raiseCommand synchronously and
   * parses its string result as JSON. Without that function, it sets window.location to
   * 'mbrix-command=' plus the command and never runs the callback. getProperty and method keep one
   * _fn per instance, so a second call replaces the first callback.
   */
  public static String MEDIABRIX_BRIDGE_SCRIPT = "" +
      "var launchOnLoad = true;\n" +
      "var mediabrix_types = {};\n" +
      "\n" +
      "if (!window.MBRIX) {\n" +
      "    window.MBRIX = {};\n" +
      "}\n" +
      "\n" +
      "mediabrix_types.latest_index = 0;\n" +
      "mediabrix_types.instances = [];\n" +
      "mediabrix_types.findInstance = function (id) {\n" +
      "    for (var i = 0; i < mediabrix_types.instances.length; i++) {\n" +
      "        var instance = mediabrix_types.instances[i];\n" +
      "        if (instance._id == id)\n" +
      "            return instance;\n" +
      "    }\n" +
      "    return false;\n" +
      "};\n" +
      "mediabrix_types.removeInstance = function (id) {\n" +
      "    for (var i = 0; i < mediabrix_types.instances.length; i++) {\n" +
      "        var instance = mediabrix_types.instances[i];\n" +
      "        if (instance._id == id)\n" +
      "            mediabrix_types.instances.splice(i, 1);\n" +
      "    }\n" +
      "};\n" +
      "mediabrix_types.createCommand = function (kind, namespace, type, name, index, id, arguments) {\n" +
      "    var command = {\n" +
      "        kind: kind,\n" +
      "        namespace: namespace,\n" +
      "        type: type,\n" +
      "        name: name,\n" +
      "        index: index,\n" +
      "        id: id,\n" +
      "        arguments: arguments\n" +
      "    };\n" +
      "    return JSON.stringify(command);\n" +
      "};\n" +
      "mediabrix_types.raiseCommand = function (cmd, fn) {\n" +
      "    if (typeof mbx_internal.raiseCommand != 'undefined') {\n" +
      "        var result = mbx_internal.raiseCommand(cmd);\n" +
      "        var resultObj = JSON.parse(result);\n" +
      "        if (fn) {\n" +
      "            fn(resultObj);\n" +
      "        }\n" +
      "    } else {\n" +
      "        window.location = 'mbrix-command=' + cmd;\n" +
      "    }\n" +
      "};\n" +
      "mediabrix_types.create = function (namespace, type, o, arguments) {\n" +
      "    o._id = '';\n" +
      "    mediabrix_types.instances.push(o);\n" +
      "    var index = mediabrix_types.instances.length - 1;\n" +
      "    var cmd = mediabrix_types.createCommand('Create', namespace, type, '', index, '', arguments);\n" +
      "    mediabrix_types.raiseCommand(cmd, function (r) {\n" +
      "        mediabrixTypesRanCreate(r.index, r.id)\n" +
      "    });\n" +
      "};\n" +
      "mediabrix_types.setProperty = function (namespace, type, name, o, arguments) {\n" +
      "    var instance = mediabrix_types.findInstance(o._id);\n" +
      "    if (instance) {\n" +
      "        var cmd = mediabrix_types.createCommand('SetProperty', namespace, type, name, 0, instance._id, " +
      "arguments);\n" +
      "        mediabrix_types.raiseCommand(cmd, function (r) {\n" +
      "            mediabrixTypesRanSetProperty(r.id);\n" +
      "        });\n" +
      "    }\n" +
      "};\n" +
      "mediabrix_types.getProperty = function (namespace, type, name, o, fn) {\n" +
      "    var instance = mediabrix_types.findInstance(o._id);\n" +
      "    if (instance) {\n" +
      "        instance._fn = fn;\n" +
      "        var cmd = mediabrix_types.createCommand('GetProperty', namespace, type, name, 0, instance._id, " +
      "[]);\n" +
      "        mediabrix_types.raiseCommand(cmd, function (r) {\n" +
      "            mediabrixTypesRanGetProperty(r.id, r.result);\n" +
      "        });\n" +
      "    }\n" +
      "};\n" +
      "mediabrix_types.method = function (namespace, type, name, o, arguments, fn) {\n" +
      "    var instance = mediabrix_types.findInstance(o._id);\n" +
      "    if (instance) {\n" +
      "        instance._fn = fn;\n" +
      "        var cmd = mediabrix_types.createCommand('Method', namespace, type, name, 0, instance._id, " +
      "arguments);\n" +
      "        mediabrix_types.raiseCommand(cmd, function (r) {\n" +
      "            mediabrixTypesRanMethod(r.id, r.result);\n" +
      "        });\n" +
      "    }\n" +
      "};\n" +
      "mediabrix_types.destroy = function (namespace, type, o) {\n" +
      "    var instance = mediabrix_types.findInstance(o._id);\n" +
      "    if (instance) {\n" +
      "        var cmd = mediabrix_types.createCommand('Destroy', namespace, type, '', 0, instance._id, []);\n" +
      "        mediabrix_types.raiseCommand(cmd, function (r) {\n" +
      "            mediabrixTypesRanDestroy(r.id)\n" +
      "        });\n" +
      "    }\n" +
      "};\n" +
      "mediabrix_types.ranCreate = function (index, id) {\n" +
      "    var instance = mediabrix_types.instances[index];\n" +
      "    instance._id = id;\n" +
      "};\n" +
      "mediabrix_types.ranGetProperty = function (id, result) {\n" +
      "    var instance = mediabrix_types.findInstance(id);\n" +
      "    if (instance) {\n" +
      "        var fn = instance._fn;\n" +
      "        if (fn) {\n" +
      "            fn(result);\n" +
      "        }\n" +
      "    }\n" +
      "};\n" +
      "mediabrix_types.ranSetProperty = function (id) {\n" +
      "\n" +
      "};\n" +
      "mediabrix_types.ranMethod = function (id, result) {\n" +
      "    var instance = mediabrix_types.findInstance(id);\n" +
      "    if (instance) {\n" +
      "        var fn = instance._fn;\n" +
      "        if (fn) {\n" +
      "            fn(result);\n" +
      "        }\n" +
      "    }\n" +
      "};\n" +
      "mediabrix_types.ranDestroy = function (id) {\n" +
      "    mediabrix_types.removeInstance(id);\n" +
      "};\n" +
      "\n" +
      "function mediabrixTypesRanCreate(index, id) {\n" +
      "    console.log('mediabrixTypesRanCreate(' + index + ', ' + id + ')');\n" +
      "    mediabrix_types.ranCreate(index, id);\n" +
      "}\n" +
      "\n" +
      "function mediabrixTypesRanGetProperty(id, result) {\n" +
      "    mediabrix_types.ranGetProperty(id, result);\n" +
      "}\n" +
      "\n" +
      "function mediabrixTypesRanSetProperty(id) {\n" +
      "    mediabrix_types.ranSetProperty(id);\n" +
      "}\n" +
      "\n" +
      "function mediabrixTypesRanMethod(id, result) {\n" +
      "    mediabrix_types.ranMethod(id, result);\n" +
      "}\n" +
      "\n" +
      "function mediabrixTypesRanDestroy(id) {\n" +
      "    mediabrix_types.ranDestroy(id);\n" +
      "}\n" +
      "\n" +
      "function onOrientationWillChange() {\n" +
      "    if (typeof MBRIX != 'undefined' && typeof MBRIX.orientationWillChange != 'undefined') MBRIX" +
      ".orientationWillChange();\n" +
      "}\n" +
      "\n" +
      "function onOrientationDidChange(orientation, width, height) {\n" +
      "    if (typeof MBRIX != 'undefined' && typeof MBRIX.orientationDidChange != 'undefined') MBRIX" +
      ".orientationDidChange(orientation, width, height);\n" +
      "}\n" +
      "\n" +
      "function onApplicationDidEnterBackground() {\n" +
      "    if (typeof MBRIX != 'undefined' && typeof MBRIX.applicationDidEnterBackground != 'undefined') MBRIX" +
      ".applicationDidEnterBackground();\n" +
      "}\n" +
      "\n" +
      "function onApplicationWillEnterForeground() {\n" +
      "    if (typeof MBRIX != 'undefined' && typeof MBRIX.applicationWillEnterForeground != 'undefined') MBRIX" +
      ".applicationWillEnterForeground();\n" +
      "}\n" +
      "\n" +
      "function onPlayerPlaybackDidFinish() {\n" +
      "    if (typeof MBRIX != 'undefined' && typeof MBRIX.playerPlaybackDidFinish != 'undefined') MBRIX" +
      ".playerPlaybackDidFinish();\n" +
      "}\n" +
      "\n" +
      "function onPlayerPlaybackStateDidChange() {\n" +
      "    if (typeof MBRIX != 'undefined' && typeof MBRIX.playerPlaybackStateDidChange != 'undefined') MBRIX" +
      ".playerPlaybackStateDidChange();\n" +
      "}\n" +
      "\n" +
      "function onPlayerDurationAvailable() {\n" +
      "    if (typeof MBRIX != 'undefined' && typeof MBRIX.playerDurationAvailable != 'undefined') MBRIX" +
      ".playerDurationAvailable();\n" +
      "}\n" +
      "\n" +
      "function onOnWillClose() {\n" +
      "    if (typeof MBRIX != 'undefined' && typeof MBRIX.onWillClose != 'undefined') MBRIX.onWillClose();\n" +
      "}\n" +
      "\n" +
      "function onShouldRotateToOrientation(image) {\n" +
      "    if (typeof MBRIX != 'undefined' && typeof MBRIX.shouldRotateToOrientation != 'undefined') MBRIX" +
      ".shouldRotateToOrientation(image);\n" +
      "}\n" +
      "\n" +
      "\n" +
      "var mediabrix = {};\n" +
      "\n" +
      "mediabrix.Logger = function () {\n" +
      "    var arguments = [];\n" +
      "\n" +
      "    mediabrix_types.create('mediabrix', 'Logger', this, arguments);\n" +
      "};\n" +
      "mediabrix.Logger.prototype.Log = function (stringParam0, fn) {\n" +
      "    var arguments = [];\n" +
      "\n" +
      "\n" +
      "    arguments.push({\n" +
      "        name: 'stringParam0',\n" +
      "        value: stringParam0\n" +
      "    });\n" +
      "    mediabrix_types.method('mediabrix', 'Logger', 'Log', this, arguments, fn);\n" +
      "};\n" +
      "mediabrix.Logger.prototype.toString = function (fn) {\n" +
      "    var arguments = [];\n" +
      "\n" +
      "    mediabrix_types.method('mediabrix', 'Logger', 'toString', this, arguments, fn);\n" +
      "};\n" +
      "mediabrix.Logger.prototype.Destroy = function () {\n" +
      "    mediabrix_types.destroy('mediabrix', 'Logger', this);\n" +
      "};\n" +
      "\n" +
      "\n" +
      "/**\n" +
      " * from: https://cdn.adsdk.example/o38/mobile/js/mbrix_bridge-1.5.8.js\n" +
      " */\n" +
      "\n" +
      "MBRIX.orientationDidChange = function (o, w, h) {\n" +
      "    if ((o == MBRIX.orientationPortrait) || (o == MBRIX.orientationPortraitUpsideDown)) {\n" +
      "        mbapi_redisplay('portrait');\n" +
      "    } else {\n" +
      "        mbapi_redisplay('landscape');\n" +
      "    }\n" +
      "}\n" +
      "\n" +
      "MBRIX.applicationDidEnterBackground = function () {\n" +
      "    mbapi_pause();\n" +
      "}\n" +
      "\n" +
      "MBRIX.applicationWillEnterForeground = function () {\n" +
      "    mbapi_resume();\n" +
      "}";


  /**
   * Smart-rise sample that reuses MEDIABRIX_CREATIVE_JSON's keys and values except in a few
   * places. sdkType is "mediabrix" and mediaType is "smartRiseVideo". imgBanner and imgPoster are
   * plain urls rather than percent-encoded, so unlike imgTall, imgWide and imgLogo they need no
   * decoding. imgBanner2 is the only numbered asset with a value. The mediaType piece adds spaces
   * and a "\n" between tokens. JSON allows whitespace there, so parsing is unaffected, but the
   * string no longer compares equal to a copy that omits that whitespace.
   */
  public static String MEDIABRIX_SMART_RISE_CONFIG_JSON = "{\"sdkType\": \"mediabrix\"," +
      "\"creative_tag\": \"http://templates-dev.adsdk.example/devuser/test-loader.html\"," +
      "\"mraid_tag\": \"https://cdn.adsdk.example/v4.1/mraid-creative.html\"," +
      "\"env\": {" +
      "\"os\": \"Android\"," +
      "\"id\": 1," +
      "\"name\": \"sdk\"," +
      "\"isMraid\": false" +
      "}," +
      "   \"mediaType\":\"smartRiseVideo\",\n" +
      "\"assets\": {" +

      "\"audioSrc\": \"https://cdn.adsdk.example/v4/audio/reward1_mono.mp3\"," +
      "\"vizuSurveySrc\": \"\"," +
      "\"vizuType\": \"\"," +
      "\"vizuControlLogo\": \"https%3A%2F%2Fcdn.adsdk.example%2Fo38%2Fbrands%2Fsurvey%2Fsurvey.png\"," +
      "\"vastSrc\": \"\"," +
      "\"videoSrc\": \"https://cdn.adsdk.example/o38/campaigns/brand/sampleproduct/creative/videos/eng_fitnessbattle" +
      ".mp4\"," +
      "\"imgTall\": \"https%3A%2F%2Fcdn.adsdk.example%2Fo38%2Fcampaigns%2Fbrand%2Fsampleproduct%2Fcreative%2Feng" +
      "%2Fv_endcard.jpg\"," +
      "\"imgWide\": \"https%3A%2F%2Fcdn.adsdk.example%2Fo38%2Fcampaigns%2Fbrand%2Fsampleproduct%2Fcreative%2Feng" +
      "%2Fh_endcard.jpg\"," +
      "\"imgLogo\": \"https%3A%2F%2Fcdn.adsdk.example%2Fo38%2Fcampaigns%2Fbrand%2Fsampleproduct%2Fcreative%2Feng" +
      "%2Flogo.jpg\"," +
      "\"imgBanner\": \"https://mir-s3-cdn-cf.behance.net/project_modules/disp/d8d0f868476165.5b5ec9115763e.jpg\"," +
      "\"imgPoster\": \"https://templates-dev.adsdk.example/devuser/man-on-motorbike.png\"," +
      "\"sdkAndroidSrc\": \"https://templates-dev.adsdk.example/devuser/android.js\"," +
      "\"sdkIosSrc\": \"https://cdn.adsdk.example/v4/bridges/ios.js\"," +
      "\"captionSrc\": \"\"," +
      "\"captionVideoSrc\": \"\"," +
      "\"captionPoster\": \"\"," +
      "\"videoName1\": \"\"," +
      "\"videoName2\": \"\"," +
      "\"videoName3\": \"\"," +
      "\"videoSrc1\": \"\"," +
      "\"videoSrc2\": \"\"," +
      "\"videoSrc3\": \"\"," +
      "\"imgBanner1\": \"\"," +
      "\"imgBanner2\": \"https://s3.envato.com/files/237949997/320x50.png\"," +
      "\"imgBanner3\": \"\"," +
      "\"imgPoster1\": \"\"," +
      "\"imgPoster2\": \"\"," +
      "\"imgPoster3\": \"\"," +
      "\"imgThumbnail1\": \"\"," +
      "\"imgThumbnail2\": \"\"," +
      "\"imgThumbnail3\": \"\"," +
      "\"clickURL1\": \"\"," +
      "\"clickURL2\": \"\"," +
      "\"clickURL3\": \"\"," +
      "\"selectorBackgroundTall\": \"\"," +
      "\"selectorBackgroundWide\": \"\"" +
      "}," +
      "\"copy\": {" +
      "\"brandName\": \"Sample Brand&#174;\"," +
      "\"itemName\": \"\"," +
      "\"introHeaderCopy\": \"\"," +
      "\"brandAreaCopy\": \"\"," +
      "\"itemAreaCopy\": \"\"," +
      "\"optInCopy\": \"\"," +
      "\"optOutCopy\": \"\"," +
      "\"mediaHeaderCopyPre\": \"\"," +
      "\"mediaHeaderCopyPost\": \"\"," +
      "\"loaderCopyPre\": \"\"," +
      "\"loaderCopyPost\": \"\"," +
      "\"ctaCopy\": \"\"," +
      "\"closeCopy\": \"\"" +
      "}," +
      "\"flags\": {" +
      "\"sound\": false," +
      "\"haptics\": false" +
      "}," +
      "\"structure\": {" +
      "\"type\": \"rescue\"," +
      "\"baseColor\": \"\"," +
      "\"opacity\": \"100\"," +
      "\"timerDuration\": \"\"," +
      "\"videoDuration\": \"14\"," +
      "\"displayType\": \"standard\"" +
      "}," +
      "\"trackers\": {" +
      "\"adsvrClick\": \"\"," +
      "\"onlyClick\": \"https://ad.doubleclick.net/ddm/clk/410562067;211037494;x\"," +
      "\"vendorPartners\": {" +
      "\"moat\": \"true\"," +
      "\"nielsen\": \"true\"" +
      "}," +
      "\"pixels\": [" +
      "{" +
      "\"name\": \"impression\"," +
      "\"url\": \"https://tps30.doubleverify" +
      ".com/visit.jpg?ctx=10309481&cmp=20520595&sid=3607622&plc=211037494&num=&adid=&advid=2116933&adsrv=1" +
      "&region=30&btreg=&btadsrv=&crt=&crtname=&chnl=&unit=&pid=&uid=&tagtype=&app=&sup=&DVP_EXID=&DVP_CDID" +
      "=&DVP_DMGRV=&DVP_LAT=&DVP_LONG=&dvtagver=6.1.img&\"" +
      "}, " +
      "{" +
      "\"name\": \"video:100\"," +
      "\"url\": \"https://ad.doubleclick" +
      ".net/ddm/ad/N4268.393831SAMPLEPUBINC/B20520595.211037494;sz=1x1;ord=77A1EC78007E440D818BCAF7C8AC67F1;dc_lat" +
      "=;dc_rdid=;tag_for_child_directed_treatment=?\"" +
      "}, " +
      "{" +
      "\"name\": \"reward-confirmation\"," +
      "\"url\": \"https://metrics.adsdk" +
      ".example/v3/metrics/billable?adsvrLineItemID=22758&adsvrCreativeID=22752&mbrixDeviceID" +
      "=$$mbrixDeviceID$$&adsvrflightid=22758&mbrixProductID=2\"" +
      "}" +
      "]" +
      "}," +
      "\"payload\": {" +
      "\"adsvrLineItemID\": \"22758\"," +
      "\"adsvrFlightID\": \"22758\"," +
      "\"adsvrAdvertiserID\": \"6106\"," +
      "\"adsvrOrderID\": \"5128\"," +
      "\"adsvrCreativeID\": \"22752\"," +
      "\"adsvrPropertyID\": \"14272\"," +
      "\"adsvrPropertyAdUnit\": \"rewarded_nonskippable_rescue\"," +
      "\"adsvrZoneID\": \"14278\"," +
      "\"adsvrZoneAdUnit\": \"dev_json_rescue\"," +
      "\"mbrixAdSession\": \"\"," +
      "\"mbrixAppKey\": \"\"," +
      "\"mbrixAppSession\": \"\"," +
      "\"mbrixBrowserName\": \"\"," +
      "\"mbrixBrowserVersion\": \"\"," +
      "\"mbrixClientTimeStamp\": \"\"," +
      "\"mbrixClientWidth\": \"\"," +
      "\"mbrixClientHeight\": \"\"," +
      "\"mbrixCustom\": \"\"," +
      "\"mbrixDeviceID\": \"3cebf5f3-9f6d-456e-950f-0a7a1d02107b\"," +
      "\"mbrixHost\": \"\"," +
      "\"mbrixOS\": \"\"," +
      "\"mbrixPlatform\": \"\"," +
      "\"mbrixProductID\": \"2\"," +
      "\"mbrixSDKBuild\": \"\"," +
      "\"mbrixSDKVersion\": \"1.8.2\"," +
      "\"mbrixVideoDuration\": \"14\"," +
      "\"frequencyCapping\": {" +
      "\"isFrequencyCapped\": false," +
      "\"fCPeriodHrs\": 0" +
      "}," +
      "\"goal\": {" +
      "\"creativeStartDate\": \"2018-01-18\"," +
      "\"creativeEndDate\": \"2018-03-01\"" +
      "}" +
      "}" +
      "}";

}
