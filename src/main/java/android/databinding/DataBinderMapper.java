package android.databinding;

import android.view.View;

/**
 * 数据绑定库（1.3.1）调用的映射类：交给数据绑定编译器生成的 i
 */
class DataBinderMapper {
    static final int TARGET_MIN_SDK = i.a;
    private final i mapper = new i();

    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId) {
        return mapper.a(bindingComponent, view, layoutId);
    }

    ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] views, int layoutId) {
        return mapper.a(bindingComponent, views, layoutId);
    }

    int getLayoutId(String tag) {
        return mapper.a(tag);
    }

    String convertBrIdToString(int id) {
        return mapper.a(id);
    }
}
