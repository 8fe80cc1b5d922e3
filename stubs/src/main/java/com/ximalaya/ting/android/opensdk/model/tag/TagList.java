// Stand-in for the maker's SDK model TagList (Gson reads it; JSON keys = field names).
package com.ximalaya.ting.android.opensdk.model.tag;

import java.util.List;

import lombok.Getter;

public class TagList {
    @Getter private List<Tag> tagList;
}
