// Stand-in for Taobao ACCS (com.taobao.accs.ACCSManager), the push channel SDK, which no registry
// serves. Only the member the app reads: the Context the channel was bound with (null until bound).
package com.taobao.accs;

import android.content.Context;

public class ACCSManager {
    public static Context mContext;
}
