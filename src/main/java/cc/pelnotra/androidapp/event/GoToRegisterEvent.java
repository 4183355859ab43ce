/*
 * Empty marker type with no fields or methods.
 */
package cc.pelnotra.androidapp.event;

public class GoToRegisterEvent {

}
