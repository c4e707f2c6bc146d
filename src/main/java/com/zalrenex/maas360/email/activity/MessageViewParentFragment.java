/*
 * Hosts the MessageViewFragment currently shown in a MessageViewPager and passes menu,
 * back-navigation, title-click and FAB calls on to it. Ids come from the arguments or saved state
 * in onCreate and are replaced by the shown fragment's ids in setMessageView; the getters prefer
 * the live fragment. Swapping fragments hides the old one, which runs its read handling, detaches
 * its listener and attaches the stored callbacks to the new one.
 */
package com.zalrenex.maas360.email.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.zalrenex.maas360.android.pim.R;
import com.zalrenex.maas360.email.MessageViewPager;

import unnamed.ViewFinder;

public class MessageViewParentFragment extends Fragment {
    public long conversationId;
    public MessageViewFragment.MessageViewCallbacks callbacks;
    public MessageViewFragment messageView;
    public MessageViewPager viewPager;
    public long messageId;

    /**
     * Uses the same argument keys and the same -1 check as MessageViewFragment.newInstance.
     */
    public static Fragment newInstance(long messageId,
	    long conversationId) {

	if (messageId == -1)
	    throw new IllegalArgumentException();

	Fragment fragment = new MessageViewParentFragment();
	Bundle args = new Bundle();
	args.putLong("messageId", messageId);
	args.putLong("conversationId", conversationId);

	fragment.setArguments(args);
	return fragment;
    }

    public void collapseFab() {
	if (messageView != null) {
	    messageView.collapseFab();
	}
    }

    public long getConversationId() {
	return messageView != null ? messageView.getConversationId()
		: conversationId;
    }

    public MessageViewFragment getCurrentMessageFragment() {
	return messageView;
    }

    public long getMessageId() {
	return messageView != null ? messageView.getMessageId() : messageId;
    }

    public MessageViewPager getViewPager() {
	return viewPager;
    }

    public boolean isFabExpanded() {
	return messageView != null ? messageView.isFabExpanded() : false;
    }

    public boolean isFragmentActive() {
	return messageView != null && messageView.hasMessage();
    }

    public void onTitleClick() {
	if (messageView != null) {
	    messageView.scrollToTop();
	}
    }

    /**
     * Links followed inside the shown message are gone back through first.
     */
    public boolean canGoBack() {
	// While the message's web view can go back, back navigation stays inside the message.
	return messageView != null && messageView.messageWebView != null && messageView.messageWebView.canGoBack();
    }

    /**
     * Requires a message view with a web view, so canGoBack should be checked first.
     */
    public void goBack() {
	messageView.messageWebView.goBack();
    }

    public void detachPager() {
	if (viewPager != null) {
	    // The adapter is cleared before the pager is removed and the reference dropped.
	    viewPager.setAdapter(null);
	    ((ViewGroup)getView()).removeView(viewPager);
	    viewPager = null;
	}
    }

    public void setCallbacks(
	    MessageViewFragment.MessageViewCallbacks callbacks) {
	// Takes effect on the next setMessageView; the current message view keeps its listener.
	this.callbacks = callbacks;
    }

    public void setViewPager(MessageViewPager pager) {
	viewPager = pager;
    }

    public void setMessageView(MessageViewFragment fragment) {
	if (messageView != null) {
	    // The old fragment is hidden while its listener is still attached, so its read handling
	    // can notify the host before the listener is cleared.
	    messageView.setFragmentVisible2(false);
	    messageView.setListener(null);
	}
	messageView = fragment;
	if (messageView != null) {
	    messageView.setListener(callbacks);
	    messageId = messageView.getMessageId();
	    messageView.setFragmentVisible2(true);
	    conversationId = messageView.getConversationId();
	} else {
	    // With no message view, both ids reset to 0.
	    messageId = 0;
	    conversationId = 0;
	}
	Activity activity = getActivity();
	if (activity != null) {
	    activity.invalidateOptionsMenu();
	}
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
	super.onActivityCreated(savedInstanceState);
	ViewFinder.register(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);

	// Saved state wins over the arguments, so the last shown message survives recreation.
	if (savedInstanceState != null) {
	    messageId = savedInstanceState.getLong("messageId");
	    conversationId = savedInstanceState.getLong("conversationId");
	}else {
	    messageId = getArguments().getLong("messageId");
	    conversationId = getArguments().getLong("conversationId");
	}
	setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
	// The whole menu is built by the current message view, and it stays empty without one.
	if (messageView != null)
	    messageView.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
	    Bundle savedInstanceState) {
	return inflater.inflate(R.layout.message_view_parent_fragment,
		container, false);
    }

    @Override
    public void onDestroyView() {
	ViewFinder.unregister(this);
	detachPager();
	super.onDestroyView();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
	if (messageView != null)
	    return messageView.onOptionsItemSelected(item);

	// Items are left unhandled when no message view is set.
	return super.onOptionsItemSelected(item);
    }
    
    @Override
    public void onSaveInstanceState(Bundle outState) {
	outState.putLong("messageId", messageId);
	outState.putLong("conversationId", conversationId);
	super.onSaveInstanceState(outState);
    }
}
