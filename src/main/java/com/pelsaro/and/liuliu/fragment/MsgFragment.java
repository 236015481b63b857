/*
 * An empty BaseFragment subclass that adds no members of its own.
 */
package com.pelsaro.and.liuliu.fragment;

public class MsgFragment extends BaseFragment {
}
