/*
 * Event passed to StateMachine.doTransitionOrNull to choose a transition, exposing its value as a
 * string.
 */
package com.nordelia.auriga.statemachine;

public interface StateMachineEvent {

    public abstract String getValue();
}
