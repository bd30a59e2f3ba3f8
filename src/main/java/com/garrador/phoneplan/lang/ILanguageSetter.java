/*
 * Declares a single no-argument callback for applying a language setting.
 */
package com.garrador.phoneplan.lang;

public interface ILanguageSetter {
	void setLanguage();
}
