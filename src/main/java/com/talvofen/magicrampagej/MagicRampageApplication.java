/*
 * Application class that adds nothing to its base application.
 */
package com.talvofen.magicrampagej;

import com.obrerex.base.magicrampage.MagicRampageBaseApplication;

public class MagicRampageApplication extends MagicRampageBaseApplication {

}
