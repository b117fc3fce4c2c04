package com.elnotec.system.log;

/**
 * The same logger under the package the nearby classes import: its switches and methods are
 * those of com.elnotec.system.logging.Logger2.
 */
public class Logger2 extends com.elnotec.system.logging.Logger2 {
}
