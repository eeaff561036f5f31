package android.databinding;

/**
 * 数据绑定组件：本应用没有自定义的 BindingAdapter
 */
public interface DataBindingComponent {
}
