// Stand-in for the maker's SDK model Category (Gson reads it; JSON keys = field names).
package com.ximalaya.ting.android.opensdk.model.category;

import lombok.Getter;
import lombok.Setter;

public class Category {
    @Getter @Setter private long id;
    @Getter @Setter private String categoryName;
    @Getter @Setter private String kind;
    @Getter private String coverUrlSmall;
    @Getter private boolean needAddHighQualityTag;
}
