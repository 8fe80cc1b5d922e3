// Stand-in for the QQ share SDK's listener type: only the type is used (no QQ share is built).
package com.tencent.tauth;

public interface IUiListener {
}
