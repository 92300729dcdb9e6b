/*
 * Declares an empty class with no properties, methods or constructor parameters.
 */
package com.dallarel.designtown.model

class Dummy
