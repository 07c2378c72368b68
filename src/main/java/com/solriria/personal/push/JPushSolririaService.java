/*
 * Push SDK common service subclass that overrides nothing, so all its behavior comes from
 * JCommonService.
 */
package com.solriria.personal.push;

import cn.jpush.android.service.JCommonService;

public class JPushSolririaService extends JCommonService {
}
