package com.dallarel.designtown.model

/**
 * EventBus signal that a registration succeeded; the register screens close on it.
 */
class RegisterSuccessEvent
