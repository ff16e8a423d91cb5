/*
 * A tab page with two linked lists behind one LoadingView: a ListView of top-level categories and
 * a GridView of the chosen category's children. refresh asks CategoryPresenter for categories.
 * onResponse fills the left list and reselects the previous index, or the first one when that
 * index no longer exists. select stores the index in selected, which ParentAdapter reads to mark
 * its row, and hands that category's children to ChildAdapter. Tapping a child starts
 * CategoryGoodsListActivity with "cat_name" and "cat_id".
 */
package com.zalmetra.mobileshop.checkout;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.androidquery.callback.AjaxStatus;
import com.facebook.drawee.view.SimpleDraweeView;
import com.zalmetra.framework.net.RequestListener;
import com.zalmetra.mobileshop.R;
import com.zalmetra.mobileshop.activity.CategoryGoodsListActivity;
import com.zalmetra.mobileshop.adapter.ItemListAdapter;
import com.zalmetra.mobileshop.fragment.TabFragment;
import com.zalmetra.mobileshop.presenter.CategoryPresenter;
import com.zalmetra.mobileshop.protocol.entity.CategoryEntity;
import com.zalmetra.mobileshop.util.ToastUtils;
import com.zalmetra.mobileshop.view.LoadingView;

import org.json.JSONObject;

/**
 * The categories (分类): the top-level categories on the left, the sub-categories of the chosen
 * one on the right; a sub-category opens its goods.
 */
public class CategoryFragment extends TabFragment implements RequestListener {

    private LoadingView loadingView;
    private View contentView;
    private ParentAdapter parentAdapter;
    private ChildAdapter childAdapter;
    private CategoryPresenter presenter;
    /**
     * The index of the chosen top-level category. It starts at 0 and survives reloads, so the same
     * row stays chosen when it still exists.
     */
    private int selected;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.category_fragment, container, false);
        presenter = new CategoryPresenter(getActivity());
        presenter.setRequestListener(this);
        loadingView = (LoadingView) view.findViewById(R.id.category_loading);
        contentView = view.findViewById(R.id.category_content);
        loadingView.setContentView(contentView);
        loadingView.setRetryBtnClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refresh();
            }
        });

        ListView parentList = (ListView) view.findViewById(R.id.category_parent_list);
        parentAdapter = new ParentAdapter();
        parentList.setAdapter(parentAdapter);
        parentList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                select(position);
            }
        });

        GridView childGrid = (GridView) view.findViewById(R.id.category_child_grid);
        childAdapter = new ChildAdapter();
        childGrid.setAdapter(childAdapter);
        childGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // The child position indexes whatever ChildAdapter currently holds, so it follows
                // the chosen category.
                CategoryEntity category = childAdapter.getItem(position);
                Intent intent = new Intent(getActivity(), CategoryGoodsListActivity.class);
                intent.putExtra("cat_name", category.name);
                intent.putExtra("cat_id", category.id);
                startActivity(intent);
            }
        });

        refresh();
        return view;
    }

    @Override
    public void refresh() {
        // Ignored before onCreateView has made the presenter; the retry button also calls this.
        if (presenter != null) {
            loadingView.showLoading();
            presenter.loadCategories();
        }
    }

    private void select(int position) {
        selected = position;
        // The parent list is redrawn so only the newly selected row is highlighted.
        parentAdapter.notifyDataSetChanged();
        // An out-of-range position, such as 0 when the list is empty, gives the child grid null
        // instead of throwing.
        childAdapter.setData(position < presenter.categories.size()
                ? presenter.categories.get(position).children : null);
    }

    @Override
    public void onResponse(String url, JSONObject json, AjaxStatus status) {
        if (getView() == null) {
            return;
        }
        if (presenter.categories.isEmpty()) {
            loadingView.showEmpty();
        } else {
            loadingView.showContent();
        }
        parentAdapter.setData(presenter.categories);
        // Example: with 5 categories and selected 3, row 3 stays chosen; after a reload that
        // returns only 2 categories, the selection falls back to 0.
        select(selected < presenter.categories.size() ? selected : 0);
    }

    @Override
    public void onRequestError(String url) {
        if (getView() != null) {
            loadingView.showNetworkError();
        }
    }

    /** The top-level categories; the chosen one is marked. */
    private final class ParentAdapter extends ItemListAdapter<CategoryEntity> {
        ParentAdapter() {
            super(getActivity());
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are plain TextViews built in code; a recycled row is reused as it is, and only
            // its text and colours change.
            TextView text = (TextView) convertView;
            if (text == null) {
                text = new TextView(parent.getContext());
                text.setGravity(Gravity.CENTER);
                // Sets a minimum height of 48dp, converted to pixels through ToastUtils.dpToPx.
                text.setMinHeight(ToastUtils.dpToPx(parent.getContext(), 48));
            }
            text.setText(getItem(position).name);
            text.setSelected(position == selected);
            // Background and text colour are set in both branches, so a recycled row never keeps
            // the highlight from its previous position.
            text.setBackgroundColor(position == selected ? 0xffffffff : 0xfff2f2f2);
            text.setTextColor(position == selected ? 0xffe5004f : 0xff333333);
            return text;
        }
    }

    /** The sub-categories of the chosen category, with their pictures. */
    private final class ChildAdapter extends ItemListAdapter<CategoryEntity> {
        ChildAdapter() {
            super(getActivity());
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            convertView = row(R.layout.category_fragment_child_item, convertView, parent);
            CategoryEntity category = getItem(position);
            ((SimpleDraweeView) convertView.findViewById(R.id.category_child_image)).setImageURI(Uri.parse(category.image));
            ((TextView) convertView.findViewById(R.id.category_child_name)).setText(category.name);
            return convertView;
        }
    }
}
