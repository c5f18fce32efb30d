/*
 * Gson model of the put-toy reply: an ok flag plus the nested toy and kid objects.
 */
package com.calmemex.toymail.api.support.puttoyresponse;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class PutToyResponse {

    @Expose
    @SerializedName("ok")
    public Boolean ok;
    @Expose
    @SerializedName("toy")
    public Toy toy;
    @Expose
    @SerializedName("kid")
    public Kid kid;

}
