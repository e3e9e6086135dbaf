/*
 * Supplies one ImageSnapshotFragment per entry of a media list to a GalleryViewPager. getItem
 * creates each page fragment once per position and passes it the position and the whole list in a
 * Bundle. It keeps the fragment in a map for later calls. Whenever the pager sets a page as
 * primary, setPrimaryItem hands that page's TouchImageView to the pager. This requires the
 * container to be a GalleryViewPager and every page to be an ImageSnapshotFragment.
 */
package com.evledex.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.evledex.R;
import com.evledex.SygApp;
import com.evledex.data.api.to.MediaTO;
import com.evledex.fragment.ImageSnapshotFragment;
import com.evledex.ui.widget.GalleryViewPager;
import com.evledex.ui.widget.TouchImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public final class MediaPagerAdapter extends FragmentPagerAdapter {

    /**
     * Fragments already created, keyed by page position; getItem returns the stored one instead of
     * instantiating again.
     */
    private Map<Integer, ImageSnapshotFragment> fragments = new HashMap<>();

    private ArrayList<MediaTO> media;

    public MediaPagerAdapter(FragmentManager fm, ArrayList<MediaTO> media) {
        super(fm);
        this.media = media;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getCount() {
        // A null list yields zero pages rather than failing.
        return (media != null) ? media.size() : 0;
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position,
            Object object) {
        super.setPrimaryItem(container, position, object);
        GalleryViewPager viewPager = (GalleryViewPager) container;
        {
            View view = ((ImageSnapshotFragment) object).getView();
            // The fragment's view may not exist yet, so the touch image found under R.id.image is
            // only handed to the pager once the view is there.
            if (view != null) {
                viewPager.setTouchImage((TouchImageView) view.findViewById(R.id.image));
            }
        }
    }

    @Override
    public Fragment getItem(int position) {
        ImageSnapshotFragment f = fragments.get(position);
        if (f == null) {
            Bundle bundle = new Bundle();
            // The fragment receives its index under "fragmentPosition" and the full list under
            // "list"; for example, page 3 of a 10-item list gets 3 plus all 10 items.
            bundle.putInt("fragmentPosition", position);
            bundle.putParcelableArrayList("list", media);
            // Instantiated with the application instance from SygApp as the context, not an
            // activity.
            f = (ImageSnapshotFragment) Fragment.instantiate(SygApp.getInstance(),
                    ImageSnapshotFragment.class.getName(), bundle);
            fragments.put(position, f);
        }
        return f;
    }
}
