/*
 * Reads a sampling rule made of a modulus "base" and a list of "low,high" ranges, then decides
 * whether a given random number is sampled. The constructor does all the work, and inSamplingRange
 * holds the result.
 */
package com.ximalaya.ting.android.xmtrace.model;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class SampleTraceData {
    public int base;
    /** ["0,100", "300,600", "900,1000"] */
    public ArrayList<String> range;
    public String jsonStr;
    public boolean inSamplingRange;

    public SampleTraceData(JSONObject o,int sampleRand){
        if (o == null){
            this.inSamplingRange = false;
            return;
        }
        this.inSamplingRange = false;
        base = o.optInt("base");
        // A missing or zero base ends parsing early with inSamplingRange false and range null; it
        // also prevents a modulo by zero below.
        if (base == 0){
            return;
        }
        sampleRand = Math.abs(sampleRand);
        // Example: sampleRand -1234 with base 1000 becomes 234, which falls in "200,300" but not
        // "0,100".
        sampleRand = sampleRand % base;
        JSONArray rangeJsonArray = o.optJSONArray("range");
        if (rangeJsonArray != null){
            if (this.range == null){
                this.range = new ArrayList<>(rangeJsonArray.length());
            }
            for (int i = 0;i< rangeJsonArray.length();i++){
                try {
                    String rangeStr = rangeJsonArray.optString(i);
                    this.range.add(rangeStr);
                    /** "0,100" */
                    String[] singleRange = rangeStr.split(",");
                    // Both bounds are inclusive. Once a match is found, later entries are still
                    // stored in range but not tested.
                    if (!this.inSamplingRange &&  sampleRand >= Integer.valueOf(singleRange[0]) && sampleRand <= Integer.valueOf(singleRange[1])){
                        this.inSamplingRange = true;
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }

            }
        }
    }
}
