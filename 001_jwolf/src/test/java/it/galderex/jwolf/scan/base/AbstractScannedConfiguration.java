package it.galderex.jwolf.scan.base;

import it.galderex.jwolf.JWConfiguration;

/** An abstract configuration between JWConfiguration and ScannedConfiguration; the scan skips it. */
public abstract class AbstractScannedConfiguration extends JWConfiguration {
}
