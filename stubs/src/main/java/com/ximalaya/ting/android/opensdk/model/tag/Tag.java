// Stand-in for the maker's SDK model Tag (Gson reads it; JSON keys = field names).
package com.ximalaya.ting.android.opensdk.model.tag;

import lombok.Getter;
import lombok.Setter;

public class Tag {
    @Getter @Setter private String tagName;
}
