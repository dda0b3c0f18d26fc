// Stand-in for the SDK's missing part (outside code): the helper of the pitch page, named in
// TapForTap.showPitchPage.
package com.tapfortap;

class AppHelper extends DefaultWebActivityHelper {
}
