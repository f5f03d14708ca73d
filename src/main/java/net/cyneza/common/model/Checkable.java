/*
 * One-method contract: an implementer reports through isValid whether it is valid.
 */
package net.cyneza.common.model;

public interface Checkable {
    boolean isValid();
}
