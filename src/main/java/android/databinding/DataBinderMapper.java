/*
 * Turns layout resource ids into their generated binding objects, and layout tags back into layout
 * ids. getDataBinder takes an inflated root view and picks the binding class for its layout.
 * getLayoutId reverses the tag found on a layout's root view, and convertBrIdToString names
 * binding resource ids through a fixed table. activity_book_listening is the only layout with two
 * variants, a default one and an sw600dp one, and both share one layout id. For that layout the
 * view tag, not the id, decides which binding class is built.
 */
package android.databinding;

import android.view.View;

import com.neusoft.neuchild.R;
import com.neusoft.neuchild.databinding.ActivityBookListeningBinding;
import com.neusoft.neuchild.databinding.ActivityBookListeningSw600dpBinding;
import com.neusoft.neuchild.databinding.BookCoverBinding;
import com.neusoft.neuchild.databinding.CellBookListeningItemBinding;
import com.neusoft.neuchild.databinding.CellCategoryHotTagBinding;
import com.neusoft.neuchild.databinding.CellCategoryItemBinding;
import com.neusoft.neuchild.databinding.CellCategoryPublisherBinding;
import com.neusoft.neuchild.databinding.CellCategoryRoleAvatarBinding;
import com.neusoft.neuchild.databinding.CellCategoryTagBinding;
import com.neusoft.neuchild.databinding.CellPublisherBinding;
import com.neusoft.neuchild.databinding.CellSeriesBookBinding;
import com.neusoft.neuchild.databinding.CellSeriesBriefBinding;
import com.neusoft.neuchild.databinding.CellSeriesInfoBinding;
import com.neusoft.neuchild.databinding.CellVipReadCategoryBinding;

class DataBinderMapper {
    static final int TARGET_MIN_SDK = 19;

    public DataBinderMapper() {}

    // Creates the binding for a layout with a single root view
    public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
        // Each case is a layout that has a binding; any other id falls through to null, so the
        // caller can tell that the layout has no binding.
        switch(layoutId) {
                case R.layout.activity_book_listening:
                    {
                        // The root tag names the resource folder and the layout, e.g.
                        // "layout-sw600dp/activity_book_listening_0" for the wide-screen variant.
                        // It is the only way to tell which of the two files this view was inflated
                        // from.
                        final Object tag = view.getTag();
                        // A missing tag means no variant can be chosen for this view.
                        if(tag == null) {
                            throw new RuntimeException("view must have a tag");
                        }
                        if ("layout-sw600dp/activity_book_listening_0".equals(tag)) {
                            return new ActivityBookListeningSw600dpBinding(component, view);
                        }
                        if ("layout/activity_book_listening_0".equals(tag)) {
                            return new ActivityBookListeningBinding(component, view);
                        }
                        // A tag from any other folder has no binding class here, so it is rejected
                        // rather than guessed.
                        throw new IllegalArgumentException("The tag for activity_book_listening is invalid. Received: " + tag);
                    }
                case R.layout.book_cover:
                    // Single-variant layouts need no tag check; their static bind builds the
                    // binding straight from the root view.
                    return BookCoverBinding.bind(view, component);
                case R.layout.cell_book_listening_item:
                    return CellBookListeningItemBinding.bind(view, component);
                case R.layout.cell_category_hot_tag:
                    return CellCategoryHotTagBinding.bind(view, component);
                case R.layout.cell_category_item:
                    return CellCategoryItemBinding.bind(view, component);
                case R.layout.cell_category_publisher:
                    return CellCategoryPublisherBinding.bind(view, component);
                case R.layout.cell_category_role_avatar:
                    return CellCategoryRoleAvatarBinding.bind(view, component);
                case R.layout.cell_category_tag:
                    return CellCategoryTagBinding.bind(view, component);
                case R.layout.cell_publisher:
                    return CellPublisherBinding.bind(view, component);
                case R.layout.cell_series_book:
                    return CellSeriesBookBinding.bind(view, component);
                case R.layout.cell_series_brief:
                    return CellSeriesBriefBinding.bind(view, component);
                case R.layout.cell_series_info:
                    return CellSeriesInfoBinding.bind(view, component);
                case R.layout.cell_vip_read_category:
                    return CellVipReadCategoryBinding.bind(view, component);
        }
        // Reached for any layout id without a case, including 0.
        return null;
    }
    // No layouts with multiple root views
    ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
        // Always null, so no layout here is bound from more than one root view.
        return null;
    }
    // Maps a layout tag to its layout id, 0 when unknown
    int getLayoutId(String tag) {
        if (tag == null) {
            return 0;
        }
        // Both activity_book_listening tags, the default and the sw600dp one, map to the same id,
        // so the lookup is many-to-one. The String switch compares with equals, and any unlisted
        // tag falls through to 0.
        switch(tag) {
            case "layout/cell_category_role_avatar_0":
                    return R.layout.cell_category_role_avatar;
            case "layout/book_cover_0":
                    return R.layout.book_cover;
            case "layout/cell_vip_read_category_0":
                    return R.layout.cell_vip_read_category;
            case "layout/cell_category_hot_tag_0":
                    return R.layout.cell_category_hot_tag;
            case "layout-sw600dp/activity_book_listening_0":
                    return R.layout.activity_book_listening;
            case "layout/cell_publisher_0":
                    return R.layout.cell_publisher;
            case "layout/cell_category_tag_0":
                    return R.layout.cell_category_tag;
            case "layout/cell_category_item_0":
                    return R.layout.cell_category_item;
            case "layout/cell_book_listening_item_0":
                    return R.layout.cell_book_listening_item;
            case "layout/cell_series_book_0":
                    return R.layout.cell_series_book;
            case "layout/cell_series_info_0":
                    return R.layout.cell_series_info;
            case "layout/cell_series_brief_0":
                    return R.layout.cell_series_brief;
            case "layout/activity_book_listening_0":
                    return R.layout.activity_book_listening;
            case "layout/cell_category_publisher_0":
                    return R.layout.cell_category_publisher;
        }
        return 0;
    }
    // Maps a binding resource id to its name, null when out of range
    String convertBrIdToString(int id) {
        // The id is a plain index into sKeys: 0 gives "_all", 1 gives "CategoryTag", and 2 or -1
        // give null instead of throwing an out-of-bounds exception.
        if (id < 0 || id >= InnerBrLookup.sKeys.length) {
            return null;
        }
        return InnerBrLookup.sKeys[id];
    }
    private static class InnerBrLookup {
        /**
         * An entry's position in this array is its binding resource id, so the entries must not be
         * reordered.
         */
        static String sKeys[] = {"_all", "CategoryTag"};
    }
}
