package com.ximalaya.ting.android.downloadservice.base;

/**
 * Marks a download service as one that follows the user's sign-in state.
 */
public interface IUserStateChanged {
}
