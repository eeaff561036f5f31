/*
 * Hosts a stack of child fragments in one container view. The class named by getContainerTag is
 * added first. Each openFragment call hides the current top, adds or reshows the named fragment,
 * pushes it and records the step on the child back stack. fragmentStack mirrors that back stack
 * plus the initial fragment, and a back-stack listener trims it when entries are popped.
 */
package com.neusoft.neuchild.fragment;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.neusoft.neuchild.R;

import java.util.Stack;

public abstract class ContainerFragment extends BaseFragment implements BaseFragment.Navigator {
    //碎片的容器
    private int containerId;

    //碎片的容器 栈
    private Stack<BaseFragment> fragmentStack;

    /**
     * 初始化 新开栈
     */
    @Override
    public void initialize(Context context) {
        super.initialize(context);
        // A fresh stack is created each time initialize runs, so fragments pushed before a
        // re-attach are forgotten.
        fragmentStack = new Stack<BaseFragment>();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View rootView = LayoutInflater.from(getSafeContext()).inflate(R.layout.fragment_container, container, false);
        containerId = R.id.fcContainerView;
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getChildFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                // Trims the stack to the back-stack count plus one. For example, with a stack of 4
                // and 3 entries, one pop leaves a count of 2, so popCount is 4 - 1 - 2 = 1 and one
                // fragment is popped. Only shrinking is handled here.
                if (getChildFragmentManager().getBackStackEntryCount() < fragmentStack.size() - 1) {
                    int popCount = fragmentStack.size() - 1 - getChildFragmentManager().getBackStackEntryCount();
                    for (int i = 0; i < popCount; i++) {
                        fragmentStack.pop();
                    }
                }
            }
        });
        // Runs after the listener is installed and passes this container's arguments to the
        // initial fragment.
        addInitialFragment(getArguments());
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        clearBackStack();
    }

    private void addInitialFragment(Bundle args) {
        String initialFragmentName = getContainerTag();
        if (initialFragmentName != null) {
            FragmentManager fragmentManager = getChildFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction();

            //利用TAG区别fragment
            BaseFragment fragment = (BaseFragment) fragmentManager.findFragmentByTag(initialFragmentName);
            if (fragment == null) {      // 进入应用,初始fragment
                fragment = (BaseFragment) BaseFragment.instantiate(getSafeContext(), initialFragmentName, args);
                fragment.setNavigator(this);
                transaction.add(containerId, fragment, initialFragmentName);
                fragmentStack.push(fragment);
            } else {              // 已存在则直接显示
                transaction.show(fragment);
            }
            transaction.commit();
        }
    }

    @Override
    public void openFragment(String fragmentClassName, @Nullable Bundle args) {
        if (fragmentStack != null) {
            FragmentManager fragmentManager = getChildFragmentManager();

            FragmentTransaction transaction = fragmentManager.beginTransaction();
            if (fragmentStack.size() != 0) {
                transaction.hide(fragmentStack.peek());
            }

            //利用TAG区别fragment
            BaseFragment fragment = (BaseFragment) fragmentManager.findFragmentByTag(fragmentClassName);
            if (fragment == null) {      // 第一次打开,创建新的fragment
                fragment = (BaseFragment) BaseFragment.instantiate(getSafeContext(), fragmentClassName, args);
                transaction.add(containerId, fragment, fragmentClassName);
                fragment.setNavigator(this);
            } else {                     // 恢复已经创建的fragment
                transaction.show(fragment);
            }
            fragmentStack.push(fragment);
            //将当前事务（上文那几行）加入Fragment回退栈，此后可以通过popBackStack将我们加入的数据全部弹出
            transaction.addToBackStack(getClass().getName());

            transaction.commit();
        }
    }

    @Override
    public void popFragment() {
        // An immediate pop runs the back-stack listener before it returns, so fragmentStack is
        // already trimmed afterwards.
        getChildFragmentManager().popBackStackImmediate();
    }

    private void clearBackStack() {
        // Repeats the named, inclusive pop once for each entry counted before the first pop.
        int count = getChildFragmentManager().getBackStackEntryCount();
        for (int i = 0; i < count; i++) {
            getChildFragmentManager().popBackStackImmediate(getClass().getName(),
                    FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
    }

    //主fragment的tag
    protected abstract String getContainerTag();
}
