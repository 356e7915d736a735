/*
 * Subclasses FileProvider without adding members, so it inherits all its behavior.
 */
package it.garnotix.myconfiguration.provider;

import androidx.core.content.FileProvider;

public class GenericFileProvider extends FileProvider {
}
