// Stand-in for NeoForge's EventBus: listeners by priority; lambda listeners learn their event type from reflection or on first mismatch.
package net.neoforged.bus;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;

import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.bus.api.ICancellableEvent;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.event.IModBusEvent;

public class EventBus implements IEventBus {
    private final String name;
    private final boolean modBus;
    private final List<Listener> listeners = new ArrayList<>();

    // A mod bus takes only IModBusEvent listeners; the game bus takes none of them (as NeoForge checks).
    public EventBus(String name, boolean modBus) {
        this.name = name;
        this.modBus = modBus;
    }

    private static final class Listener {
        volatile Class<?> type; // null: not known yet
        final EventPriority priority;
        final Consumer<Event> invoker;
        final Set<Class<?>> accepted = ConcurrentHashMap.newKeySet();
        final Set<Class<?>> rejected = ConcurrentHashMap.newKeySet();

        Listener(Class<?> type, EventPriority priority, Consumer<Event> invoker) {
            this.type = type;
            this.priority = priority;
            this.invoker = invoker;
        }
    }

    private synchronized void add(Listener listener) {
        if (listener.type != null && IModBusEvent.class.isAssignableFrom(listener.type) != modBus)
            throw new IllegalArgumentException(modBus
                    ? "This bus only accepts subclasses of IModBusEvent, which " + listener.type.getName() + " is not."
                    : "IModBusEvent events are not allowed on the common NeoForge bus! Use a mod bus instead. (" + listener.type.getName() + ")");
        listeners.add(listener);
        listeners.sort(Comparator.comparing(l -> l.priority)); // stable: registration order within a priority
    }

    @Override
    public void register(Object target) {
        boolean isClass = target instanceof Class<?>;
        Class<?> cls = isClass ? (Class<?>) target : target.getClass();
        for (Method m : allMethods(cls)) {
            // This stub skips, with no error, any method that is static when an object is
            // registered, or an instance method when a class is registered; NeoForge's register
            // throws IllegalArgumentException for such a method.
            if (!m.isAnnotationPresent(SubscribeEvent.class) || Modifier.isStatic(m.getModifiers()) != isClass) continue;
            addMethodListener(isClass ? null : target, m);
        }
    }

    private static List<Method> allMethods(Class<?> cls) {
        List<Method> methods = new ArrayList<>();
        for (Class<?> c = cls; c != null && c != Object.class; c = c.getSuperclass())
            methods.addAll(List.of(c.getDeclaredMethods()));
        return methods;
    }

    // Host: adds one @SubscribeEvent method (static when instance is null).
    public void addMethodListener(Object instance, Method method) {
        if (method.getParameterCount() != 1 || !Event.class.isAssignableFrom(method.getParameterTypes()[0]))
            throw new IllegalArgumentException("Method " + method + " has @SubscribeEvent annotation, but requires "
                    + method.getParameterCount() + " arguments. Event handler methods must require a single argument of an Event subtype.");
        method.setAccessible(true);
        SubscribeEvent sub = method.getAnnotation(SubscribeEvent.class);
        EventPriority priority = sub != null ? sub.priority() : EventPriority.NORMAL;
        add(new Listener(method.getParameterTypes()[0], priority, event -> {
            try {
                method.invoke(instance, event);
            } catch (InvocationTargetException e) {
                if (e.getCause() instanceof RuntimeException re) throw re;
                if (e.getCause() instanceof Error err) throw err;
                throw new RuntimeException(e.getCause());
            } catch (IllegalAccessException e) {
                throw new RuntimeException(e);
            }
        }));
    }

    @SuppressWarnings("unchecked")
    private <T extends Event> void addConsumer(Class<T> type, Consumer<T> consumer) {
        add(new Listener(type != null ? type : typeOf(consumer), EventPriority.NORMAL, (Consumer<Event>) consumer));
    }

    // A named Consumer class tells its type by its accept method; lambdas are hidden classes and learn it on first use.
    private static Class<?> typeOf(Consumer<?> consumer) {
        // NeoForge works out a lambda listener's event type when the listener is added. Here a
        // hidden-class lambda gets no type, so post tries it once on each new event class and
        // takes a ClassCastException from its own cast to mean "not my event".
        if (consumer.getClass().isHidden()) return null;
        for (Method m : consumer.getClass().getMethods())
            if (m.getName().equals("accept") && m.getParameterCount() == 1 && !m.isBridge()) return m.getParameterTypes()[0];
        return null;
    }

    @Override public <T extends Event> void addListener(Consumer<T> consumer) { addConsumer(null, consumer); }

    @Override public <T extends Event> void addListener(Class<T> eventType, Consumer<T> consumer) { addConsumer(eventType, consumer); }

    @Override
    public <T extends Event> T post(T event) {
        List<Listener> snapshot;
        synchronized (this) {
            snapshot = List.copyOf(listeners);
        }
        Class<?> eventClass = event.getClass();
        for (Listener l : snapshot) {
            // Once an event is canceled, this stub skips every later listener. NeoForge still
            // calls listeners that were registered to receive canceled events.
            if (event instanceof ICancellableEvent c && c.isCanceled()) continue;
            if (l.type != null) {
                if (l.type.isInstance(event)) l.invoker.accept(event);
            } else if (!l.rejected.contains(eventClass)) {
                tryUntyped(l, event, eventClass);
            }
        }
        return event;
    }

    // The lambda's own cast is the first thing it does: a ClassCastException raised right here means "not my event".
    private static void tryUntyped(Listener l, Event event, Class<?> eventClass) {
        try {
            invokeListener(l, event);
            l.accepted.add(eventClass);
        } catch (ClassCastException e) {
            StackTraceElement top = e.getStackTrace().length > 0 ? e.getStackTrace()[0] : null;
            if (l.accepted.contains(eventClass) || (top != null && !(top.getClassName().equals(EventBus.class.getName())
                    && top.getMethodName().equals("invokeListener")))) throw e;
            l.rejected.add(eventClass);
        }
    }

    private static void invokeListener(Listener l, Event event) {
        l.invoker.accept(event);
    }

    @Override
    public String toString() { return "EventBus[" + name + "]"; }
}
