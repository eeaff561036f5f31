package com.neusoft.neuchild.fragment;

/**
 * Container fragment without a page name that hosts {@link UntitledContentFragment}.
 */
public class UntitledFragment extends ContainerFragment {

    @Override
    protected String getContainerTag() {
        // The hosted fragment's class name serves as the container tag.
        return UntitledContentFragment.class.getName();
    }

    @Override
    public String getPageName() {
        // This container has no page name of its own.
        return null;
    }
}
