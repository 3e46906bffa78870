// Replacement for Mixin's transformer: applies mixin classes (read as bytes, never loaded) to their target classes with ASM.
package org.spongepowered.asm.mixin.transformer;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.Type;
import org.objectweb.asm.tree.AbstractInsnNode;
import org.objectweb.asm.tree.AnnotationNode;
import org.objectweb.asm.tree.FieldInsnNode;
import org.objectweb.asm.tree.FieldNode;
import org.objectweb.asm.tree.InsnList;
import org.objectweb.asm.tree.InsnNode;
import org.objectweb.asm.tree.LabelNode;
import org.objectweb.asm.tree.LocalVariableNode;
import org.objectweb.asm.tree.MethodInsnNode;
import org.objectweb.asm.tree.MethodNode;
import org.objectweb.asm.tree.TypeInsnNode;
import org.objectweb.asm.tree.VarInsnNode;
import org.objectweb.asm.tree.ClassNode;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class MixinApplier implements Opcodes {
    static final String MIXIN = "Lorg/spongepowered/asm/mixin/Mixin;";
    static final String ACCESSOR = "Lorg/spongepowered/asm/mixin/gen/Accessor;";
    static final String INJECT = "Lorg/spongepowered/asm/mixin/injection/Inject;";
    static final String MODIFY_VARIABLE = "Lorg/spongepowered/asm/mixin/injection/ModifyVariable;";
    static final String CI = "org/spongepowered/asm/mixin/injection/callback/CallbackInfo";

    private final Map<String, List<ClassNode>> mixinsByTarget = new LinkedHashMap<>();
    // per class being transformed: stores the applier itself added, and where each method's HEAD code ends
    private final Set<AbstractInsnNode> generated = new HashSet<>();
    private final Map<MethodNode, AbstractInsnNode> headEnds = new HashMap<>();

    // Registers a mixin from its class bytes.
    public synchronized void addMixin(byte[] bytes) {
        ClassNode mixin = new ClassNode();
        new ClassReader(bytes).accept(mixin, ClassReader.SKIP_FRAMES);
        AnnotationNode mixinAnn = annotation(mixin.visibleAnnotations, mixin.invisibleAnnotations, MIXIN);
        if (mixinAnn == null) {
            throw new IllegalArgumentException(mixin.name + " has no @Mixin annotation");
        }
        List<String> targets = new ArrayList<>();
        // Targets come only from the class literals in value; the string targets attribute that
        // Mixin also reads is not looked at.
        for (Object t : list(value(mixinAnn, "value"))) {
            targets.add(((Type) t).getInternalName());
        }
        for (String target : targets) {
            mixinsByTarget.computeIfAbsent(target, k -> new ArrayList<>()).add(mixin);
        }
    }

    public synchronized boolean isTarget(String internalName) {
        return mixinsByTarget.containsKey(internalName);
    }

    // Applies every mixin registered for this class to its bytes; returns the new bytes.
    public synchronized byte[] apply(String internalName, byte[] bytes, ClassLoader loader) {
        List<ClassNode> mixins = mixinsByTarget.get(internalName);
        if (mixins == null) {
            return bytes;
        }
        ClassNode target = new ClassNode();
        new ClassReader(bytes).accept(target, ClassReader.SKIP_FRAMES);
        generated.clear();
        headEnds.clear();
        // Mixins for one target are applied in the order they were added, with no priority
        // ordering as Mixin has.
        for (ClassNode mixin : mixins) {
            try {
                applyMixin(target, mixin);
            } catch (RuntimeException e) {
                throw new IllegalStateException("Mixin " + mixin.name + " failed on " + internalName + ": " + e.getMessage(), e);
            }
        }
        ClassWriter writer = new ResourceClassWriter(loader);
        target.accept(writer);
        return writer.toByteArray();
    }

    private void applyMixin(ClassNode target, ClassNode mixin) {
        // An interface mixin contributes only the interface and its @Accessor methods; Mixin's
        // @Invoker methods get no body here.
        if ((mixin.access & ACC_INTERFACE) != 0) {
            addInterface(target, mixin.name);
            for (MethodNode m : mixin.methods) {
                AnnotationNode accessor = annotation(m.visibleAnnotations, m.invisibleAnnotations, ACCESSOR);
                if (accessor != null) {
                    addAccessor(target, m, accessor);
                }
            }
            return;
        }
        for (String itf : mixin.interfaces) {
            addInterface(target, itf);
        }
        String simple = mixin.name.substring(mixin.name.lastIndexOf('/') + 1);
        // injector handlers get a name of their own in the target; fields and other methods keep theirs
        Map<String, String> methodRenames = new HashMap<>();
        List<MethodNode> handlers = new ArrayList<>();
        for (MethodNode m : mixin.methods) {
            if (isInjector(m)) {
                handlers.add(m);
                methodRenames.put(m.name + m.desc, "handler$" + simple + "$" + m.name);
            }
        }
        // Every mixin field is copied without its initializer, since constructors are skipped
        // below, and without a check against same-named target fields; Mixin merges initializers
        // into the target constructors and uses @Shadow for existing members.
        for (FieldNode f : mixin.fields) {
            target.fields.add(new FieldNode(f.access, f.name, f.desc, f.signature, f.value));
        }
        for (MethodNode m : mixin.methods) {
            if (m.name.equals("<init>") || m.name.equals("<clinit>")) {
                continue;
            }
            String name = methodRenames.getOrDefault(m.name + m.desc, m.name);
            int access = isInjector(m) ? (m.access & ~(ACC_PUBLIC | ACC_PROTECTED)) | ACC_PRIVATE : m.access;
            target.methods.add(copyMethod(m, access, name, mixin.name, target.name, methodRenames));
        }

        for (MethodNode h : handlers) {
            String handlerName = methodRenames.get(h.name + h.desc);
            AnnotationNode inject = annotation(h.visibleAnnotations, h.invisibleAnnotations, INJECT);
            if (inject != null) {
                String at = atValue(list(value(inject, "at")).isEmpty() ? null : (AnnotationNode) list(value(inject, "at")).get(0));
                // Only HEAD is supported, unlike Mixin, which also offers points such as RETURN,
                // TAIL and INVOKE.
                if (!"HEAD".equals(at)) {
                    throw new UnsupportedOperationException("@Inject at " + at + " (only HEAD)");
                }
                // Selectors match bare method names only, so every overload of a name is hit and a
                // selector with a descriptor, as Mixin accepts, matches nothing and throws.
                for (MethodNode tm : selectMethods(target, list(value(inject, "method")), h)) {
                    injectHead(target, tm, h, handlerName);
                }
            }
            AnnotationNode modify = annotation(h.visibleAnnotations, h.invisibleAnnotations, MODIFY_VARIABLE);
            if (modify != null) {
                String at = atValue((AnnotationNode) value(modify, "at"));
                if (!"STORE".equals(at)) {
                    throw new UnsupportedOperationException("@ModifyVariable at " + at + " (only STORE)");
                }
                List<Object> names = list(value(modify, "name"));
                for (MethodNode tm : selectMethods(target, list(value(modify, "method")), h)) {
                    modifyStores(target, tm, h, handlerName, names);
                }
            }
        }
    }

    private static boolean isInjector(MethodNode m) {
        return annotation(m.visibleAnnotations, m.invisibleAnnotations, INJECT) != null
                || annotation(m.visibleAnnotations, m.invisibleAnnotations, MODIFY_VARIABLE) != null;
    }

    // ---- accessors ----

    private void addAccessor(ClassNode target, MethodNode m, AnnotationNode accessor) {
        // The field name must be given in value; when it is omitted nothing is found and this
        // throws, where Mixin would infer the name from the getter or setter name.
        String fieldName = (String) value(accessor, "value");
        FieldNode field = findField(target, fieldName);
        if (field == null) {
            throw new IllegalStateException("@Accessor " + m.name + ": no field " + fieldName + " in " + target.name);
        }
        Type[] args = Type.getArgumentTypes(m.desc);
        Type ret = Type.getReturnType(m.desc);
        MethodNode gen = new MethodNode(ACC_PUBLIC | ACC_SYNTHETIC, m.name, m.desc, null, null);
        InsnList il = gen.instructions;
        // Always loads this and uses GETFIELD or PUTFIELD, so a static field gets no static
        // accessor as it would from Mixin.
        il.add(new VarInsnNode(ALOAD, 0));
        if (args.length == 0 && ret.getSort() != Type.VOID) {
            il.add(new FieldInsnNode(GETFIELD, target.name, field.name, field.desc));
            il.add(new InsnNode(ret.getOpcode(IRETURN)));
        } else if (args.length == 1 && ret.getSort() == Type.VOID) {
            il.add(new VarInsnNode(args[0].getOpcode(ILOAD), 1));
            il.add(new FieldInsnNode(PUTFIELD, target.name, field.name, field.desc));
            il.add(new InsnNode(RETURN));
        } else {
            throw new IllegalStateException("@Accessor " + m.name + m.desc + " is neither a getter nor a setter");
        }
        target.methods.add(gen);
    }

    // ---- @Inject at HEAD ----

    private void injectHead(ClassNode target, MethodNode tm, MethodNode handler, String handlerName) {
        if (tm.name.equals("<init>")) {
            throw new UnsupportedOperationException("@Inject into a constructor");
        }
        // Targets must be void methods other than constructors; Mixin also injects into
        // constructors and, through CallbackInfoReturnable, into non-void methods.
        if (Type.getReturnType(tm.desc).getSort() != Type.VOID) {
            throw new UnsupportedOperationException("@Inject into " + tm.name + tm.desc + " (only void methods)");
        }
        boolean targetStatic = (tm.access & ACC_STATIC) != 0;
        boolean handlerStatic = (handler.access & ACC_STATIC) != 0;
        Type[] targetArgs = Type.getArgumentTypes(tm.desc);
        Type[] handlerArgs = Type.getArgumentTypes(handler.desc);
        int passed = handlerArgs.length - 1;
        if (passed != 0 && passed != targetArgs.length) {
            throw new UnsupportedOperationException("handler " + handler.name + handler.desc + " must take no or all of " + tm.name + tm.desc + "'s arguments and a CallbackInfo");
        }
        // The CallbackInfo is a fresh object in a new local slot with no name or cancellable flag,
        // so handlers cannot cancel as they can with Mixin's CallbackInfo.
        int ciVar = tm.maxLocals;
        tm.maxLocals++;
        InsnList il = new InsnList();
        il.add(new TypeInsnNode(NEW, CI));
        il.add(new InsnNode(DUP));
        il.add(new MethodInsnNode(INVOKESPECIAL, CI, "<init>", "()V", false));
        il.add(new VarInsnNode(ASTORE, ciVar));
        if (!handlerStatic) {
            if (targetStatic) {
                throw new IllegalStateException("non-static handler " + handler.name + " for static " + tm.name);
            }
            il.add(new VarInsnNode(ALOAD, 0));
        }
        int slot = targetStatic ? 0 : 1;
        for (int i = 0; i < passed; i++) {
            il.add(new VarInsnNode(targetArgs[i].getOpcode(ILOAD), slot));
            slot += targetArgs[i].getSize();
        }
        il.add(new VarInsnNode(ALOAD, ciVar));
        il.add(new MethodInsnNode(handlerStatic ? INVOKESTATIC : INVOKESPECIAL, target.name, handlerName, handler.desc, false));
        AbstractInsnNode last = il.getLast();
        // Several HEAD handlers on one method run in the order their mixins were applied, each
        // placed after the one before.
        AbstractInsnNode previous = headEnds.get(tm);
        if (previous == null) {
            tm.instructions.insert(il);
        } else {
            tm.instructions.insert(previous, il);
        }
        headEnds.put(tm, last);
    }

    // ---- @ModifyVariable at STORE ----

    private void modifyStores(ClassNode target, MethodNode tm, MethodNode handler, String handlerName, List<Object> names) {
        // Locals are found only by name through the LocalVariableTable; Mixin can also pick a
        // local by type or ordinal without one.
        if (tm.localVariables == null || tm.localVariables.isEmpty()) {
            throw new IllegalStateException(tm.name + " has no LocalVariableTable (compile the target with -g)");
        }
        List<LocalVariableNode> locals = new ArrayList<>();
        for (LocalVariableNode lv : tm.localVariables) {
            if (names.contains(lv.name)) {
                locals.add(lv);
            }
        }
        if (locals.isEmpty()) {
            throw new IllegalStateException("no local " + names + " in " + target.name + "." + tm.name);
        }
        boolean handlerStatic = (handler.access & ACC_STATIC) != 0;
        Type handlerRet = Type.getReturnType(handler.desc);
        Set<VarInsnNode> done = new LinkedHashSet<>();
        for (LocalVariableNode lv : locals) {
            Type varType = Type.getType(lv.desc);
            int start = tm.instructions.indexOf(lv.start);
            int end = tm.instructions.indexOf(lv.end);
            for (AbstractInsnNode insn : tm.instructions.toArray()) {
                if (!(insn instanceof VarInsnNode store) || store.var != lv.index
                        || store.getOpcode() != varType.getOpcode(ISTORE) || done.contains(store) || generated.contains(store)) {
                    continue;
                }
                int p = tm.instructions.indexOf(store);
                if (!(p > start && p < end) && !initializes(store, lv.start)) {
                    continue;
                }
                done.add(store);
                InsnList il = new InsnList();
                if (!handlerStatic) {
                    il.add(new VarInsnNode(ALOAD, 0));
                }
                il.add(new VarInsnNode(varType.getOpcode(ILOAD), lv.index));
                il.add(new MethodInsnNode(handlerStatic ? INVOKESTATIC : INVOKESPECIAL, target.name, handlerName, handler.desc, false));
                if (varType.getSort() >= Type.ARRAY && !handlerRet.equals(varType)) {
                    il.add(new TypeInsnNode(CHECKCAST, varType.getInternalName()));
                }
                VarInsnNode storeBack = new VarInsnNode(varType.getOpcode(ISTORE), lv.index);
                generated.add(storeBack);
                il.add(storeBack);
                tm.instructions.insert(store, il);
            }
        }
        if (done.isEmpty()) {
            throw new IllegalStateException("no store to " + names + " in " + target.name + "." + tm.name);
        }
    }

    // javac starts a local's scope right after the store that initializes it
    private static boolean initializes(AbstractInsnNode store, LabelNode scopeStart) {
        for (AbstractInsnNode n = store.getNext(); n != null; n = n.getNext()) {
            if (n == scopeStart) {
                return true;
            }
            if (n.getOpcode() >= 0) {
                return false;
            }
        }
        return false;
    }

    // ---- copying ----

    private static MethodNode copyMethod(MethodNode m, int access, String name, String from, String to, Map<String, String> methodRenames) {
        MethodNode copy = new MethodNode(access, name, remapDesc(m.desc, from, to), m.signature,
                m.exceptions.toArray(new String[0]));
        Map<LabelNode, LabelNode> labels = new HashMap<>();
        for (AbstractInsnNode insn : m.instructions) {
            if (insn instanceof LabelNode label) {
                labels.put(label, new LabelNode());
            }
        }
        for (AbstractInsnNode insn : m.instructions) {
            AbstractInsnNode c = insn.clone(labels);
            if (c == null) {
                continue;
            }
            remapInsn(c, from, to, methodRenames);
            copy.instructions.add(c);
        }
        copy.maxLocals = m.maxLocals;
        copy.maxStack = m.maxStack;
        return copy;
    }

    // the mixin's own members and type become the target's
    private static void remapInsn(AbstractInsnNode insn, String from, String to, Map<String, String> methodRenames) {
        if (insn instanceof FieldInsnNode f) {
            if (f.owner.equals(from)) {
                f.owner = to;
            }
            f.desc = remapDesc(f.desc, from, to);
        } else if (insn instanceof MethodInsnNode mi) {
            if (mi.owner.equals(from)) {
                mi.name = methodRenames.getOrDefault(mi.name + mi.desc, mi.name);
                mi.owner = to;
            }
            mi.desc = remapDesc(mi.desc, from, to);
        } else if (insn instanceof TypeInsnNode t) {
            t.desc = t.desc.equals(from) ? to : remapDesc(t.desc, from, to);
        }
    }

    private static String remapDesc(String desc, String from, String to) {
        return desc.replace("L" + from + ";", "L" + to + ";");
    }

    // ---- lookups ----

    private static List<MethodNode> selectMethods(ClassNode target, List<Object> names, MethodNode handler) {
        List<MethodNode> out = new ArrayList<>();
        for (MethodNode m : target.methods) {
            if (names.contains(m.name)) {
                out.add(m);
            }
        }
        if (out.isEmpty()) {
            throw new IllegalStateException("no target method " + names + " in " + target.name + " for " + handler.name);
        }
        return out;
    }

    private static void addInterface(ClassNode target, String itf) {
        if (!target.interfaces.contains(itf)) {
            target.interfaces.add(itf);
        }
    }

    private static FieldNode findField(ClassNode c, String name) {
        for (FieldNode f : c.fields) {
            if (f.name.equals(name)) {
                return f;
            }
        }
        return null;
    }

    static AnnotationNode annotation(List<AnnotationNode> visible, List<AnnotationNode> invisible, String desc) {
        for (List<AnnotationNode> l : List.of(visible == null ? List.<AnnotationNode>of() : visible,
                invisible == null ? List.<AnnotationNode>of() : invisible)) {
            for (AnnotationNode a : l) {
                if (a.desc.equals(desc)) {
                    return a;
                }
            }
        }
        return null;
    }

    static Object value(AnnotationNode a, String key) {
        if (a == null || a.values == null) {
            return null;
        }
        for (int i = 0; i + 1 < a.values.size(); i += 2) {
            if (a.values.get(i).equals(key)) {
                return a.values.get(i + 1);
            }
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    static List<Object> list(Object value) {
        return value == null ? List.of() : (List<Object>) value;
    }

    private static String atValue(AnnotationNode at) {
        return at == null ? null : (String) value(at, "value");
    }

    // Computes frames without loading classes: super chains are read from the class files as resources.
    static final class ResourceClassWriter extends ClassWriter {
        private final ClassLoader loader;

        ResourceClassWriter(ClassLoader loader) {
            super(COMPUTE_FRAMES);
            this.loader = loader != null ? loader : ClassLoader.getSystemClassLoader();
        }

        /**
         * Unlike ASM's default, which loads both classes through a class loader, this reads their
         * headers as resources, and any interface or unreadable class yields java/lang/Object.
         */
        @Override
        protected String getCommonSuperClass(String type1, String type2) {
            try {
                List<String> chain = new ArrayList<>();
                for (String t = type1; t != null; t = header(t).getSuperName()) {
                    if ((header(t).getAccess() & ACC_INTERFACE) != 0) {
                        return "java/lang/Object";
                    }
                    chain.add(t);
                }
                for (String t = type2; t != null; t = header(t).getSuperName()) {
                    if ((header(t).getAccess() & ACC_INTERFACE) != 0) {
                        return "java/lang/Object";
                    }
                    if (chain.contains(t)) {
                        return t;
                    }
                }
            } catch (IOException | RuntimeException e) {
                // unreadable class: fall through
            }
            return "java/lang/Object";
        }

        private final Map<String, ClassReader> headers = new HashMap<>();

        private ClassReader header(String name) throws IOException {
            ClassReader r = headers.get(name);
            if (r == null) {
                try (InputStream in = loader.getResourceAsStream(name + ".class")) {
                    if (in == null) {
                        throw new IOException("no class file for " + name);
                    }
                    r = new ClassReader(in);
                }
                headers.put(name, r);
            }
            return r;
        }
    }
}
