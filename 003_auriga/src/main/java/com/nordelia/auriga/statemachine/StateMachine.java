package com.nordelia.auriga.statemachine;

import com.nordelia.auriga.processor.Command;
import com.nordelia.auriga.resource.BaseResource;
import com.nordelia.auriga.resource.Permission;

import java.util.HashSet;
import java.util.Set;

/**
 * <p><code>StateMachine</code> sind eine Implementierung eines endlichen Automaten um den Zustand einer
 * Instanz einer Resource zu beschreiben.
 * </p>
 */
public abstract class StateMachine extends BaseResource {

    /**
     * <p>Liste der errechneten gültigen Rechte für die Resource.</p>
     */
    private Set<String> validRights = null;

    /**
     * Es wird festgelegt, welche Rechte für den aktuellen Zustand der <code>StateMachine</code> gültig sind. 
     *  
     * @param rights Zeichenkette der gültigen Rechte. Bei <code>null</code> ist kein Recht gültig.
     */
    public final synchronized void nowValid(String... rights) {

        // The set is created lazily, so isValid answers false for every right until nowValid has
        // run once.
        if (null == validRights) {

            validRights = new HashSet<>();
        }
        else {

            // Each call replaces the previous state's rights rather than adding to them.
            validRights.clear();
        }

        // A null array, as from nowValid((String[]) null), leaves the set empty, so no right is
        // valid.
        if (null != rights) {

            for (String right : rights) {

                validRights.add(right);
            }
        }
    }

    /**
     * <p>Prüft ob ein Recht für den aktuellen Zustand gültig ist.</p>
     *  
     * @param right Recht, das für die Frage herangeführt werden soll.
     * @return true wenn das Recht gültig ist, ansonsten false.
     */
    public final synchronized boolean isValid(String right) {

        boolean result = false;

        // Both methods lock the instance, so a check never sees a set that nowValid is still
        // refilling.
        if (null != validRights) {

            result = validRights.contains(right);
        }

        return result;
    }

    /**
     * <p>Die Metode ist für die Transition vom aktuellen Zustand der <code>StateMachine</code> in einen
     * neuen Zustand in Abhängigkeit vom Ereignis <code>StateMachineEvent</code> zuständig. Sie führt den
     * Übergang bei gültigem Recht durch. Gültige Rechte können mit {@link StateMachine#nowValid(String...)} und
     * Abfrage mit {@link StateMachine#isValid(String)} gesetzt und abgefragt werden. Wenn das Recht nicht
     * gültig ist wird eine Ausnahme <code>IllegalPermissionException</code> ausgelöst.</p>
     * 
     * @param event Ereignis, durch das die <code>StateMachine</code> einen neuen Zustand annehmen soll.
     * @param permission Berechtigung, mit der der Übergang ausgeführt werden soll.
     * @return Gibt den Befehl, der vom Ereignis und und neuen Zustand abhängig ist zurück. Wenn es den
     * Befehl nicht gibt wird <code>null</code> zurückgegeben.
     * @throws IllegalPermissionException wenn das Recht für den aktuellen Zustand nicht gültig ist.
     */
    public abstract Command doTransitionOrNull(StateMachineEvent event, Permission permission)
            throws IllegalPermissionException, UnknownStateException;
    
    /**
     * <p>Liefert den aktuellen Zustand zurück.</p>
     * @return den aktuellen Zustand zurückgeben.
     */
    public abstract int getState();
}
