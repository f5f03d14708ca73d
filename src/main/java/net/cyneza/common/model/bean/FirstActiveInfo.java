package net.cyneza.common.model.bean;

/**
 * Reply to the first-activation request; only its arrival matters.
 */
public class FirstActiveInfo {
}
