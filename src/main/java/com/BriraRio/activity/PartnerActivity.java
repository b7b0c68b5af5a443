package com.BriraRio.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;

import com.BriraRio.R;
import com.BriraRio.binding.PublisherBinding;
import com.BriraRio.data.Partner;
import com.BriraRio.data.PartnerGroup;
import com.solvolix.net.RequestCallback;
import com.book.utils.ImageLoader2;

import java.util.ArrayList;
import java.util.List;

/**
 * 合作伙伴（出版社）列表，点击进入该出版社的书籍
 */
public class PartnerActivity extends BaseActivity {

    private final List<Partner> partners = new ArrayList<Partner>();
    private PartnerGroup group;
    private PartnerAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("合作出版社");
        setContentView(R.layout.activity_partner);
        GridView gridView = (GridView) findViewById(R.id.partner_grid);
        adapter = new PartnerAdapter();
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Partner partner = partners.get(position);
                Intent intent = new Intent(PartnerActivity.this, BookSearchDetailActivity.class);
                intent.putExtra("params", group.getGroupId() + '|' + partner.getTagId());
                intent.putExtra("fromWhere", 1);
                intent.putExtra("tag_group_name", group.getTitle());
                intent.putExtra("title", partner.getTag());
                startActivity(intent);
            }
        });

        String type = getIntent().getStringExtra("partner");
        getApi().fetchSingleGroupTags(type, new RequestCallback<PartnerGroup>(this) {
            @Override
            public void onSuccess(PartnerGroup data) {
                super.onSuccess(data);
                group = data;
                if (data.getTitle() != null) {
                    setTitle(data.getTitle());
                }
                partners.clear();
                if (data.getTags() != null) {
                    partners.addAll(data.getTags());
                }
                adapter.notifyDataSetChanged();
            }
        });
    }

    private class PartnerAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return partners.size();
        }

        @Override
        public Object getItem(int position) {
            return partners.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            PublisherBinding binding;
            if (convertView == null) {
                binding = PublisherBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false);
                convertView = binding.getRoot();
                convertView.setTag(binding);
            } else {
                binding = (PublisherBinding) convertView.getTag();
            }
            ImageLoader2.getInstance().displayImage(partners.get(position).getTagIconUrl(),
                    binding.iconView, ImageLoader2.ImageType.NONE);
            binding.iconView.setContentDescription(partners.get(position).getTag());
            return convertView;
        }
    }

    @Override
    protected String getPageName() {
        return "合作出版社页";
    }
}
