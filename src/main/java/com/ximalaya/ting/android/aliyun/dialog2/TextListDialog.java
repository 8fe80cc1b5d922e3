/*
 * Centered dialog that shows an optional title above a vertical list of text lines and closes from
 * an icon. newInstance stores the title and lines in the arguments. populateViews runs from
 * onActivityCreated once the view exists; it shows the title only when it is non-empty and sets up
 * the RecyclerView only when there is at least one line. ContentAdapter binds each string to a row
 * whose root view is a TextView.
 */
package com.ximalaya.ting.android.aliyun.dialog2;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.ximalaya.ting.android.huawei.R;

public class TextListDialog extends BaseDialogFragment {

    /**
     * Argument keys shared by newInstance and populateViews.
     */
    private static final String KEY_TITLE = "key_title";
    private static final String KEY_CONTENT = "key_content";

    public static TextListDialog newInstance(String title, String[] contents) {
        Bundle args = new Bundle();
        args.putString(KEY_TITLE, title);
        args.putStringArray(KEY_CONTENT, contents);
        TextListDialog fragment = new TextListDialog();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Dialog dialog = getDialog();
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setGravity(Gravity.CENTER);
        }
        View view = inflater.inflate(R.layout.dialog_fra_js_interface_common, container, false);
        return view;
    }

    @Override
    public void onStart() {
        if (getDialog().getWindow() != null) {
            getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        Window window = getDialog().getWindow();
        if (window != null) {
            // A transparent window background means only the layout's own drawing shows around the
            // content.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        super.onStart();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        populateViews();
    }

    private void populateViews() {
        TextView titleView = (TextView) findView(R.id.main_tv_title);
        RecyclerView contentView = (RecyclerView) findView(R.id.main_rv_content);

        if (getArguments() != null) {
            if (getArguments().containsKey(KEY_TITLE)) {
                String title = getArguments().getString(KEY_TITLE);
                // Visibility is only ever set to VISIBLE here; for a missing or empty title the
                // view keeps whatever visibility the layout gives it.
                if (!TextUtils.isEmpty(title)) {
                    titleView.setText(title);
                    titleView.setVisibility(View.VISIBLE);
                }
            }
            if (getArguments().containsKey(KEY_CONTENT)) {
                String[] content = getArguments().getStringArray(KEY_CONTENT);
                // With null or empty content no adapter or layout manager is set, so the list
                // stays empty.
                if (content != null && content.length > 0) {
                    ContentAdapter adapter = new ContentAdapter(content);
                    contentView.setAdapter(adapter);
                    LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
                    // Auto-measure lets the RecyclerView size itself to its rows inside the
                    // WRAP_CONTENT window height.
                    layoutManager.setAutoMeasureEnabled(true);
                    contentView.setLayoutManager(layoutManager);
                }
            }
        }

        // The close icon is the only explicit dismiss. Back press and outside touch keep the
        // default cancel behavior because setCancelable is not changed here.
        findView(R.id.main_iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    /**
     * Keeps a reference to the argument array; a null array yields zero rows.
     */
    private static class ContentAdapter extends RecyclerView.Adapter<ContentAdapter.ItemViewHolder> {

        private String[] items;

        private ContentAdapter(String[] items) {
            this.items = items;
        }

        @Override
        public void onBindViewHolder(@NonNull ItemViewHolder holder, int position) {
            bindItem(holder, position);
        }

        @NonNull
        @Override
        public ItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return createItemViewHolder(parent, viewType);
        }

        @NonNull
        public ItemViewHolder createItemViewHolder(@NonNull ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.main_item_jsinterface_common_dialog, parent, false);
            return new ItemViewHolder(itemView);
        }

        public void bindItem(@NonNull ItemViewHolder holder, int position) {
            // Guards against null items and out-of-range positions; a row skipped this way keeps
            // whatever text it already had.
            if (items != null && position >= 0 && position < items.length) {
                holder.textView.setText(items[position]);
            }
        }

        @Override
        public int getItemCount() {
            return items != null ? items.length : 0;
        }

        private static class ItemViewHolder extends RecyclerView.ViewHolder {

            TextView textView;

            ItemViewHolder(View itemView) {
                super(itemView);
                // The item layout's root must itself be a TextView, since the whole row view is
                // cast to one.
                textView = (TextView) itemView;
            }
        }
    }
}
