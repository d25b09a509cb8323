package com.pelvivio.endurance.spectatorapp.viewcontroller.activities;

import com.trello.rxlifecycle.components.support.RxAppCompatActivity;

/**
 * The friend finder's add screen. The screens that need a Facebook login use its request code
 * for FacebookConnectionActivity's result; nothing else of it is used.
 */
public class FriendFinderAddActivity extends RxAppCompatActivity {

    public static final int REQUEST_FACEBOOK_LOGIN = 201;
}
