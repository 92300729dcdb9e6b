/*
 * Carries no fields, so an instance's type is all it conveys.
 */
package com.dallarel.designtown.model

class LoginByCaptchaSuccessEvent {
}
