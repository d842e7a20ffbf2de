/*
 * Empty class with no members, used nowhere in this code.
 */
package com.elvevik.freepsytest.viewmodel

class HomeUiStateExternalSyntheticBackport0
