package unnamed;

import java.nio.ByteBuffer;
import java.util.ArrayList;

import kotlin.jvm.functions.Function1;

public final class ObserverRegistry {

    public boolean emitting;
    public final ArrayList observers = new ArrayList();

    public ObserverRegistry(int i) {
        switch (i) {
            case 1:
                break;
            default:
                break;
        }
    }

    /**
     * Emissions do not nest. A call made while observers are being notified only logs a warning.
     */
    public void emit(Function1 f) {
        if (!emitting) {
            emitting = true;
            try {
                for (NavigationStateObserver nsEvent : (ArrayList<NavigationStateObserver>) observers) {
                    f.invoke(nsEvent);
                }
            } finally {
                emitting = false;
            }
            return;
        }
        Logger.warn("[RNScreens] Recursive emission on TabsNavigationStateObserverRegistry");
    }

    /**
     * The buffer size is the sum of all block lengths. For example, blocks of 3 and 5 bytes give
     * an 8-byte buffer.
     */
    public ByteBuffer drainToBuffer(boolean direct) {
        // Obtener el tamaño total que debe tener el buffer, sumando
        // el tamaño de cada bloque en bytes.
        int size = 0;
        for (byte[] bytes : (ArrayList<byte[]>) observers) {
            size += bytes.length;
        }

        // Buffer directo o en el heap, según el parámetro.
        ByteBuffer buffer = direct ?
                ByteBuffer.allocateDirect(size) :
                ByteBuffer.allocate(size);

        // Los bloques se copian en el buffer en el mismo orden.
        for (byte[] model : (ArrayList<byte[]>) observers) {
            buffer.put(model);
        }

        observers.clear();
        emitting = true;

        // Returned without flip(), so its position equals its size.
        return buffer;
    }
}
