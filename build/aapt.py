#!/usr/bin/env python3
"""Android resource step of the Maven build (run by exec-maven-plugin in generate-sources).

Maven puts no AAR on a class path and has no aapt step, so this script, given the build directory:
- unpacks each AAR that maven-dependency-plugin copied to target/aars: its classes.jar and libs/*.jar
  go to target/classes (so kotlinc, javac and surefire see them), its res/ to target/aar-res;
- rewrites in those res copies what Debian's aapt (v1) rejects but aapt2 accepts;
- runs aapt once over src/main/res and every AAR's res: the resource apk Robolectric loads, and the
  libraries' R classes in target/generated-sources/aapt (the app's own R.java is committed);
- pins the resource ids of the committed R.java (a public.xml for each resource that src/main/res
  defines), so that the table and the app's R agree;
- writes com/android/tools/test_config.properties, with which Robolectric finds manifest, assets and apk.
"""
import os, re, shutil, subprocess, sys, zipfile

target = os.path.abspath(sys.argv[1])
root = os.path.dirname(target)
main = os.path.join(root, "src", "main")
aars = os.path.join(target, "aars")
res_out = os.path.join(target, "aar-res")
gen = os.path.join(target, "generated-sources", "aapt")
apk = os.path.join(target, "resources.ap_")
config_dir = os.path.join(target, "robolectric", "com", "android", "tools")
framework = os.path.join(target, "framework.apk")
classes = os.path.join(target, "classes")


def newest(path):
    if os.path.isfile(path):
        return os.path.getmtime(path)
    return max((os.path.getmtime(os.path.join(d, f)) for d, _, fs in os.walk(path) for f in fs), default=0)


inputs = [aars, os.path.join(main, "res"), os.path.join(main, "assets"),
          os.path.join(main, "AndroidManifest.xml"), __file__]
if os.path.exists(apk) and os.path.isdir(classes) and newest(apk) > max(newest(p) for p in inputs):
    sys.exit(0)

for d in (res_out, gen):
    shutil.rmtree(d, ignore_errors=True)
os.makedirs(classes, exist_ok=True)


def extract_classes(jar):
    with zipfile.ZipFile(jar) as z:
        for name in z.namelist():
            # kotlinc finds top-level functions (findNavController, bundleOf) through the .kotlin_module files
            if (name.endswith(".class") and not name.startswith("META-INF/")) or name.endswith(".kotlin_module"):
                z.extract(name, classes)


# Rewrites for aapt v1 --------------------------------------------------------------------------
MACRO = re.compile(r'<macro name="([^"]+)">([^<]*)</macro>')
FRACTION_DIMEN = re.compile(r'<dimen name="([^"]+)">([^<]*%)</dimen>')
ANDROID_ATTR_FORMAT = re.compile(r'<attr (?:format="[^"]*" )?(name="android:[^"]+")(?: format="[^"]*")?')
STYLEABLE = re.compile(r'(<declare-styleable[^>]*>)(.*?)(</declare-styleable>)', re.S)
ATTR_LINE = re.compile(r'<attr name="([^"]+)"[^>]*?(/>|>.*?</attr>)', re.S)


def dedupe_styleable(m):
    seen, body = set(), m.group(2)

    def keep(a):
        if a.group(1) in seen:
            return ""
        seen.add(a.group(1))
        return a.group(0)
    return m.group(1) + ATTR_LINE.sub(keep, body) + m.group(3)


def rewrite_values(text):
    text = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', text)
    text = re.sub(r'<id name="([^"]+)">\s*</id>', r'<item type="id" name="\1"/>', text)
    text = MACRO.sub("", text)
    text = FRACTION_DIMEN.sub(r'<item type="dimen" name="\1" format="fraction">\2</item>', text)
    text = STYLEABLE.sub(lambda m: m.group(1) + ANDROID_ATTR_FORMAT.sub(r"<attr \1", m.group(2)) + m.group(3), text)
    return STYLEABLE.sub(dedupe_styleable, text)


def api_level(dirname):
    m = re.search(r"-v(\d+)$", dirname)
    return int(m.group(1)) if m else 0


packages, res_dirs, macros = [], [], {}
for aar in sorted(os.listdir(aars)):
    if not aar.endswith(".aar"):
        continue
    name = aar[:-4]
    with zipfile.ZipFile(os.path.join(aars, aar)) as z:
        names = z.namelist()
        for jar in [n for n in names if n == "classes.jar" or (n.startswith("libs/") and n.endswith(".jar"))]:
            tmp = os.path.join(target, "aar-jar.tmp")
            with open(tmp, "wb") as f:
                f.write(z.read(jar))
            extract_classes(tmp)
            os.remove(tmp)
        package = re.search(r'package="([^"]+)"', z.read("AndroidManifest.xml").decode()).group(1)
        if "R.txt" in names and z.read("R.txt").strip():
            packages.append(package)
        res_files = [n for n in names if n.startswith("res/") and not n.endswith("/")]
        if not res_files:
            continue
        dest = os.path.join(res_out, name)
        for n in res_files:
            if api_level(n.split("/")[1]) > 34:
                continue
            data = z.read(n)
            if n.endswith(".xml"):
                text = data.decode("utf-8")
                for m in MACRO.finditer(text):
                    macros[m.group(1)] = m.group(2)
                data = text
            path = os.path.join(dest, n)
            os.makedirs(os.path.dirname(path), exist_ok=True)
            if isinstance(data, str):
                open(path, "w", encoding="utf-8").write(data)
            else:
                open(path, "wb").write(data)
        res_dirs.append(os.path.join(dest, "res"))

# Second pass: the rewrites, with every macro known.
for res in res_dirs:
    for d, _, fs in os.walk(res):
        for f in fs:
            if not f.endswith(".xml"):
                continue
            path = os.path.join(d, f)
            text = open(path, encoding="utf-8").read()
            new = re.sub(r"@macro/([\w.]+)", lambda m: macros[m.group(1)], text)
            if os.path.basename(d).startswith("values"):
                new = rewrite_values(new)
            else:
                new = re.sub(r'"@id/', '"@+id/', new)
            if new != text:
                open(path, "w", encoding="utf-8").write(new)

# public.xml: R.java's ids for what src/main/res defines ------------------------------------------
VALUE_TAGS = {"string-array": "array", "integer-array": "array", "array": "array"}
defined = set()
app_res = os.path.join(main, "res")
for d in os.listdir(app_res):
    kind = d.split("-")[0]
    for f in os.listdir(os.path.join(app_res, d)):
        text = open(os.path.join(app_res, d, f), encoding="utf-8", errors="replace").read() if f.endswith(".xml") else ""
        if kind == "values":
            for tag, typ, name in re.findall(r'<([\w-]+)(?: type="(\w+)")? name="([^"]+)"', text):
                if tag not in ("attr", "declare-styleable", "public"):
                    defined.add((typ or VALUE_TAGS.get(tag, tag), name.replace(".", "_")))
        else:
            defined.add((kind, f.split(".")[0]))
        defined.update(("id", i) for i in re.findall(r"@\+id/(\w+)", text))
public_dir = os.path.join(target, "public-res", "values")
os.makedirs(public_dir, exist_ok=True)
with open(os.path.join(public_dir, "public.xml"), "w") as out:
    out.write("<resources>\n")
    kind = None
    for line in open(os.path.join(main, "java", "com", "evvotro", "evratix", "R.java")):
        m = re.search(r"class (\w+)", line)
        kind = m.group(1) if m else kind
        m = re.search(r"int (\w+) = (\d+);", line)
        if m and (kind, m.group(1)) in defined:
            name = m.group(1) if kind != "style" else m.group(1).replace("_", ".")
            if kind == "id":  # aapt checks public ids before it reads the layouts' @+id
                out.write('  <item type="id" name="%s"/>\n' % name)
            out.write('  <public type="%s" name="%s" id="0x%08x"/>\n' % (kind, name, int(m.group(2))))
    out.write("</resources>\n")

# aapt: the framework resources unpacked by maven-dependency-plugin, zipped as an apk -----------
with zipfile.ZipFile(framework, "w") as z:
    for name in ("AndroidManifest.xml", "resources.arsc"):
        z.write(os.path.join(target, "framework", name), name)

# aapt ------------------------------------------------------------------------------------------
os.makedirs(gen, exist_ok=True)
cmd = ["aapt", "package", "-f", "-m", "--auto-add-overlay", "--non-constant-id",
       "-M", os.path.join(main, "AndroidManifest.xml"), "-I", framework,
       "-S", os.path.join(main, "res"), "-S", os.path.dirname(public_dir)]
for res in res_dirs:
    cmd += ["-S", res]
if os.path.isdir(os.path.join(main, "assets")):
    cmd += ["-A", os.path.join(main, "assets")]
cmd += ["--extra-packages", ":".join(packages), "-J", gen, "-F", apk]
subprocess.run(cmd, check=True)
# The app's R is committed (src/main/java/com/evvotro/evratix/R.java).
os.remove(os.path.join(gen, "com", "evvotro", "evratix", "R.java"))

os.makedirs(config_dir, exist_ok=True)
with open(os.path.join(config_dir, "test_config.properties"), "w") as f:
    f.write("android_merged_manifest=%s\n" % os.path.join(main, "AndroidManifest.xml"))
    f.write("android_merged_assets=%s\n" % os.path.join(main, "assets"))
    f.write("android_resource_apk=%s\n" % apk)
    f.write("android_custom_package=com.evvotro.evratix\n")
