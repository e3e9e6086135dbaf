/*
 * A list view showing Resource entries as rows with name, version name and formatted size, and
 * forwarding row clicks to a listener set from outside. setResources wraps the given list in the
 * inner adapter and installs it, and the adapter reads that list on each call. Both constructors
 * check a stored preference flag and may call ScreenUtil.report.
 */
package com.evledex.ui.widget.item;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evledex.R;
import com.evledex.mgmt.domain.Resource;
import com.evledex.ui.widget.DGListView;
import com.evledex.util.ScreenUtil;
import com.evledex.util.ClickUtil;
import com.evledex.util.PreferenceUtil;

import java.util.List;

public class MutiDownsListView extends DGListView {

  /**
   * May be null; clicks then reach only ClickUtil.notifyClick.
   */
  private AdapterView.OnItemClickListener itemClickListener;

  public MutiDownsListView(Context context) {
    super(context, null);
    reportIfNeeded();
  }

  public MutiDownsListView(Context context, AttributeSet attrs) {
    super(context, attrs);
    reportIfNeeded();
  }

  /**
   * Rows read this field when clicked, not when bound, so it can be set before or after
   * setResources.
   */
  public final void setItemClickListener(AdapterView.OnItemClickListener listener) {
    this.itemClickListener = listener;
  }

  // Reports once unless the stored flag says it has already been done
  private void reportIfNeeded() {
    if (!PreferenceUtil.getInstance(getContext()).getBoolean("HAS_REPORTED",
        false)) {
      ScreenUtil.report();
    }
  }

  /**
   * Each call installs a new adapter.
   */
  public final void setResources(List<Resource> resArray) {
    final ResourceAdapter adapter = new ResourceAdapter(resArray);
    setAdapter(adapter);
  }

  private final class ResourceAdapter extends BaseAdapter {

    List<Resource> resources;

    public ResourceAdapter(List<Resource> resArray) {
      this.resources = resArray;
    }

    @Override
    public final int getCount() {
      // A null list counts as empty, so getView is never asked for a row of a null list.
      return resources != null ? resources.size() : 0;
    }

    private Resource getResource(int pos) {
      if (resources != null) {
        return resources.get(pos);
      }
      return null;
    }

    @Override
    public final Object getItem(int pos) {
      return getResource(pos);
    }

    @Override
    public final long getItemId(int pos) {
      return pos;
    }

    @Override
    public final View getView(final int pos, View view, ViewGroup parent) {
      final Resource resource = getResource(pos);
      final Context context = MutiDownsListView.this.getContext();

      // A recycled row is reused and only rebound; a new row is inflated only when none is
      // offered.
      if (view == null) {
        view = LayoutInflater.from(context).inflate(R.layout.list_item_pkg, null);
      }
      // Reset on every bind so a recycled row reports its current position, not the one it was
      // first built for.
      view.setOnClickListener(new View.OnClickListener() {
        @Override
        public final void onClick(View v) {
          ClickUtil.notifyClick();
          if (MutiDownsListView.this.itemClickListener != null) {
            // Parent is passed as null and id as 0, so listeners can rely only on the view and
            // position.
            MutiDownsListView.this.itemClickListener.onItemClick(null,
                v, pos, 0L);
          }
        }
      });
      TextView pkgName = (TextView) view.findViewById(R.id.name);
      TextView pkgVersion = (TextView) view.findViewById(R.id.version);
      TextView pkgSize = (TextView) view.findViewById(R.id.filesize);
      pkgName.setText(resource.getName());
      pkgVersion.setText(resource.getVersionName());
      pkgSize.setText(ScreenUtil.formatSize(Long
          .valueOf(resource.getSize())));
      return view;
    }
  }

}
