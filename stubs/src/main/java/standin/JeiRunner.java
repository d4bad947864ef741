// Stand-in host plumbing (JEI runner): finds @JeiPlugin classes, runs their registrations into collecting registrations, lays out and paints recipes.
package standin;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.JarURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.stream.Stream;

import mezz.jei.api.IModPlugin;
import mezz.jei.api.JeiPlugin;
import mezz.jei.api.gui.drawable.IDrawable;
import mezz.jei.api.helpers.IJeiHelpers;
import mezz.jei.api.recipe.IFocusGroup;
import mezz.jei.api.recipe.RecipeType;
import mezz.jei.api.recipe.category.IRecipeCategory;
import mezz.jei.api.registration.IRecipeCatalystRegistration;
import mezz.jei.api.registration.IRecipeCategoryRegistration;
import mezz.jei.api.registration.IRecipeRegistration;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;

public final class JeiRunner {
    /** How the annotation appears in a class file's constant pool; cheap pre-check before loading a class. */
    private static final byte[] MARKER = ("L" + JeiPlugin.class.getName().replace('.', '/') + ";").getBytes(StandardCharsets.UTF_8);
    /** Recipes are laid out with no ingredient in focus. */
    private static final IFocusGroup NO_FOCUS = new IFocusGroup() { };

    private final List<IModPlugin> plugins = new ArrayList<>();
    private final Map<RecipeType<?>, IRecipeCategory<?>> categories = new LinkedHashMap<>();
    private final Map<RecipeType<?>, List<Object>> recipes = new LinkedHashMap<>();
    private final Map<RecipeType<?>, List<ItemStack>> catalysts = new LinkedHashMap<>();

    private JeiRunner() {
    }

    /**
     * Finds the plugins under the package (e.g. "com.altarel") and runs, over all of them,
     * registerCategories, then registerRecipes, then registerRecipeCatalysts.
     */
    public static JeiRunner run(String packagePrefix) {
        JeiRunner runner = new JeiRunner();
        // Plugins are found here by scanning class bytes for the @JeiPlugin descriptor. In the
        // game, JEI takes @JeiPlugin classes from the mod loader's annotation scan data instead.
        for (Class<?> type : findPlugins(packagePrefix)) runner.plugins.add(instantiate(type));
        JeiGuiHelper helpers = new JeiGuiHelper();
        // Only three registration phases run, in this order. Real JEI also calls a plugin's other
        // hooks, such as registerItemSubtypes, registerGuiHandlers and onRuntimeAvailable.
        for (IModPlugin plugin : runner.plugins) plugin.registerCategories(runner.categoryRegistration(helpers));
        for (IModPlugin plugin : runner.plugins) plugin.registerRecipes(runner.recipeRegistration());
        for (IModPlugin plugin : runner.plugins) plugin.registerRecipeCatalysts(runner.catalystRegistration());
        return runner;
    }

    /** Classes under the package, on the class path (directories or jars), annotated with @JeiPlugin. */
    public static List<Class<?>> findPlugins(String packagePrefix) {
        String directory = packagePrefix.replace('.', '/');
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        if (loader == null) loader = JeiRunner.class.getClassLoader();
        TreeSet<String> names = new TreeSet<>();
        try {
            Enumeration<URL> roots = loader.getResources(directory);
            while (roots.hasMoreElements()) {
                URL root = roots.nextElement();
                if (root.getProtocol().equals("file")) scanDirectory(Path.of(root.toURI()), directory, names);
                else if (root.getProtocol().equals("jar")) scanJar((JarURLConnection) root.openConnection(), directory, names);
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (URISyntaxException e) {
            throw new IllegalStateException(e);
        }
        List<Class<?>> found = new ArrayList<>();
        for (String name : names) {
            try {
                Class<?> type = Class.forName(name, false, loader);
                if (type.isAnnotationPresent(JeiPlugin.class)) found.add(type);
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException("cannot load " + name, e);
            }
        }
        return found;
    }

    public List<IRecipeCategory<?>> categories() {
        return List.copyOf(categories.values());
    }

    public List<RecipeType<?>> recipeTypes() {
        return List.copyOf(categories.keySet());
    }

    @SuppressWarnings("unchecked")
    public <T> IRecipeCategory<T> category(RecipeType<T> type) {
        IRecipeCategory<?> category = categories.get(type);
        if (category == null) throw new IllegalArgumentException("no category registered for " + type);
        return (IRecipeCategory<T>) category;
    }

    @SuppressWarnings("unchecked")
    public <T> List<T> recipes(RecipeType<T> type) {
        List<?> added = recipes.getOrDefault(type, List.of());
        return (List<T>) Collections.unmodifiableList(added);
    }

    public List<ItemStack> catalysts(RecipeType<?> type) {
        return Collections.unmodifiableList(catalysts.getOrDefault(type, List.of()));
    }

    /** The slots the category's setRecipe adds for this recipe. */
    public <T> JeiRecipeLayout layout(RecipeType<T> type, T recipe) {
        JeiRecipeLayout layout = new JeiRecipeLayout();
        // The layout always gets an empty focus group. JEI passes the focuses of the current
        // lookup, and setRecipe can use them to pick which ingredients a slot shows.
        category(type).setRecipe(layout, recipe, NO_FOCUS);
        return layout;
    }

    public <T> BufferedImage paint(RecipeType<T> type, T recipe) {
        return paint(type, recipe, 1);
    }

    /**
     * The recipe as JEI shows it, sized to the category background: background, slot frames,
     * the category's own drawing (pointer outside), then the ingredients.
     */
    public <T> BufferedImage paint(RecipeType<T> type, T recipe, int scale) {
        IRecipeCategory<T> category = category(type);
        IDrawable background = category.getBackground();
        JeiRecipeLayout layout = layout(type, recipe);
        BufferedImage image = new BufferedImage(background.getWidth() * scale, background.getHeight() * scale, BufferedImage.TYPE_INT_ARGB);
        GuiGraphics graphics = new GuiGraphics(image, scale);
        background.draw(graphics, 0, 0);
        layout.paintBackgrounds(graphics);
        // The pointer is always given as -1, -1, so drawing that depends on hover never shows. JEI
        // passes the real mouse position relative to the recipe.
        category.draw(recipe, layout, graphics, -1, -1);
        layout.paintContents(graphics);
        return image;
    }

    private IRecipeCategoryRegistration categoryRegistration(JeiGuiHelper helpers) {
        return new IRecipeCategoryRegistration() {
            @Override
            public void addRecipeCategories(IRecipeCategory<?>... added) {
                for (IRecipeCategory<?> category : added) {
                    if (categories.putIfAbsent(category.getRecipeType(), category) != null) {
                        throw new IllegalArgumentException("duplicate recipe category " + category.getRecipeType());
                    }
                }
            }

            @Override
            public IJeiHelpers getJeiHelpers() {
                return helpers;
            }
        };
    }

    private IRecipeRegistration recipeRegistration() {
        return new IRecipeRegistration() {
            @Override
            public <T> void addRecipes(RecipeType<T> type, List<T> added) {
                requireCategory(type);
                recipes.computeIfAbsent(type, key -> new ArrayList<>()).addAll(added);
            }
        };
    }

    private IRecipeCatalystRegistration catalystRegistration() {
        return (ItemLike ingredient, RecipeType<?>... types) -> {
            for (RecipeType<?> type : types) {
                requireCategory(type);
                catalysts.computeIfAbsent(type, key -> new ArrayList<>()).add(new ItemStack(ingredient));
            }
        };
    }

    private void requireCategory(RecipeType<?> type) {
        if (!categories.containsKey(type)) throw new IllegalStateException("no category registered for " + type);
    }

    private static IModPlugin instantiate(Class<?> type) {
        if (!IModPlugin.class.isAssignableFrom(type)) {
            throw new IllegalStateException(type.getName() + " is annotated @JeiPlugin but is not an IModPlugin");
        }
        try {
            return (IModPlugin) type.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot construct JEI plugin " + type.getName(), e);
        }
    }

    private static void scanDirectory(Path root, String directory, TreeSet<String> names) throws IOException {
        try (Stream<Path> files = Files.walk(root)) {
            for (Path file : (Iterable<Path>) files.filter(f -> f.toString().endsWith(".class"))::iterator) {
                if (!hasMarker(Files.readAllBytes(file))) continue;
                String relative = root.relativize(file).toString().replace(file.getFileSystem().getSeparator(), "/");
                names.add(className(directory + "/" + relative));
            }
        }
    }

    private static void scanJar(JarURLConnection connection, String directory, TreeSet<String> names) throws IOException {
        connection.setUseCaches(false);
        try (JarFile jar = connection.getJarFile()) {
            for (JarEntry entry : Collections.list(jar.entries())) {
                String name = entry.getName();
                if (!name.startsWith(directory + "/") || !name.endsWith(".class")) continue;
                try (InputStream in = jar.getInputStream(entry)) {
                    if (hasMarker(in.readAllBytes())) names.add(className(name));
                }
            }
        }
    }

    private static String className(String classFile) {
        return classFile.substring(0, classFile.length() - ".class".length()).replace('/', '.');
    }

    private static boolean hasMarker(byte[] bytes) {
        outer:
        for (int i = 0; i <= bytes.length - MARKER.length; i++) {
            for (int j = 0; j < MARKER.length; j++) if (bytes[i + j] != MARKER[j]) continue outer;
            return true;
        }
        return false;
    }
}
