package com.belrivia.ad.loader;

import com.belrivia.ad.pojos.Ad;

public interface AdLoader {


    /**
     * Loads the Ad and return a valid Ad object.
     *
     * @param json  ad response to parse
     * @param templateUrl the manifest's vast_template_uri, the creative template to fill
     * @return return a valid ad or null
     */
    Ad load(String json, String templateUrl);


}
