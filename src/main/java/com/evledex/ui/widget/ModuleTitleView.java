/*
 * Binds a title-only module row, showing the module name and a "more" link that opens the module's
 * full game list. bind inflates the row when convertView is null and keeps this object in its tag,
 * then reuses it on later calls; a null module leaves the recycled row unchanged. The link is
 * shown only when ModuleAdapter.isAfterFirstBlock accepts the module's game size, and its listener
 * is recreated on each bind so that it carries the current module.
 */
package com.evledex.ui.widget;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.evledex.R;
import com.evledex.adapter.ModuleAdapter;
import com.evledex.data.api.to.GameModuleTO;

public final class ModuleTitleView {
    private View root;
    private TextView typeText;

    Context context;

    private ModuleTitleView(Context context) {
        this.context = context;
        root = View.inflate(this.context, R.layout.item_module_title, null);
        typeText = (TextView) root.findViewById(R.id.tv_type);
    }

    public static View bind(Context context, View convertView, GameModuleTO module) {
        ModuleTitleView moduleTitleView;
        if (convertView == null) {
            moduleTitleView = new ModuleTitleView(context);
            convertView = moduleTitleView.root;
            convertView.setTag(moduleTitleView);
        } else {
            moduleTitleView = (ModuleTitleView) convertView.getTag();
        }
        if (moduleTitleView.root == null) {
            return convertView;
        }
        if (module == null) {
            return convertView;
        }

        // 模块类型名字
        moduleTitleView.typeText.setText(module.getName());

        // 更多
        View moreTxt = moduleTitleView.root.findViewById(R.id.tv_more);
        moreTxt.setVisibility(
                ModuleAdapter.isAfterFirstBlock(module.getGameSize())
                        ? View.VISIBLE
                        : View.GONE);
        moreTxt.setOnClickListener(new ModuleTitleClickListener(moduleTitleView, module));

        return convertView;
    }
}
