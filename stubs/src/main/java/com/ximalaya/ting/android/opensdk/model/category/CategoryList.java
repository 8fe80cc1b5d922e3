// Stand-in for the maker's SDK model CategoryList (Gson reads it; JSON keys = field names).
package com.ximalaya.ting.android.opensdk.model.category;

import java.util.List;

import lombok.Getter;
import lombok.Setter;

public class CategoryList {
    @Getter @Setter private List<Category> categories;
}
