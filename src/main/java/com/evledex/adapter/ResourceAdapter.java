/*
 * Append-only list adapter for resources. addResources adds items to the end and refreshes the
 * list. getView fills an item_coupon_game row with the name, the size of the first package, the
 * icon and a download progress button bound through DownloadActions.
 */
package com.evledex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evledex.R;
import com.evledex.download.action.DownloadActions;
import com.evledex.data.api.to.PackageTO;
import com.evledex.data.api.to.ResourceTO;
import com.evledex.image.ImageLoader;
import com.evledex.ui.widget.item.ListProgressBtn;
import com.evledex.util.SystemUtil;
import com.evledex.util.ViewUtils;

import java.util.ArrayList;
import java.util.List;

public final class ResourceAdapter extends BaseAdapter {

    private Context context;
    private List<ResourceTO> resources = new ArrayList<>();

    public ResourceAdapter(Context context) {
        this.context = context;
    }

    public final void addResources(List<ResourceTO> resourceTOs) {
        // Null or empty input adds nothing, but the list is refreshed anyway.
        if (resourceTOs != null && !resourceTOs.isEmpty()) {
            resources.addAll(resourceTOs);
        }
        notifyDataSetChanged();
    }

    @Override
    public final int getCount() {
        return resources.size();
    }

    @Override
    public final Object getItem(int position) {
        return getResource(position);
    }

    private ResourceTO getResource(int position) {
        return resources.get(position);
    }

    @Override
    public final long getItemId(int position) {
        // Ids are positions, which stay stable here because items are only appended.
        return position;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Inflated with no parent, so the layout params of the row's root in the XML are not
            // applied.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_coupon_game, null);
        }
        ImageView ivIcon = (ImageView) ViewUtils.findView(convertView, R.id.iv_icon_icg);
        TextView tvName = (TextView) ViewUtils.findView(convertView, R.id.tv_name_icg);
        TextView tvSize = (TextView) ViewUtils.findView(convertView, R.id.tv_size_icg);
        ListProgressBtn button = (ListProgressBtn) ViewUtils.findView(convertView, R.id.lpb_download);

        ResourceTO item = getResource(position);
        tvName.setText(item.getName());
        
        long packageSize = 0;
        List<PackageTO> packageTOs = item.getPackages();
        if (packageTOs != null && packageTOs.size() > 0) {
        	// Only the first package's size is shown; with no packages, or a size of 0 or less,
        	// the size text is hidden.
        	packageSize = packageTOs.get(0).getFileSize();
        }
        if (packageSize<= 0) {
			tvSize.setVisibility(View.GONE);
		} else {
			tvSize.setText(SystemUtil.formatSize(packageSize));
			tvSize.setVisibility(View.VISIBLE);
		}
        // 设置图片
        ImageLoader.displayWithOptions(convertView.getContext(), ivIcon, item.getIconUrl(),true,R.drawable.icon_null);
        // 进度按钮
        DownloadActions.bindListButton(item, button, ivIcon);
        return convertView;
    }
}
