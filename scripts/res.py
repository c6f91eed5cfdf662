#!/usr/bin/env python3
"""Build step run by the pom before compiling: unpacks the AARs (classes into target/classes),
keeps R.java's ids by writing public.xml and ids.xml from it, runs Debian's aapt to make the
R classes and target/resources.ap_, and writes Robolectric's test_config.properties."""
import glob, os, re, subprocess, sys, zipfile

base = os.path.abspath(os.path.dirname(__file__) + "/..")
target = os.path.abspath(sys.argv[1]) if len(sys.argv) > 1 else os.path.join(base, "target")
res_dir = os.path.join(base, "src/main/res")
manifest = os.path.join(base, "src/main/AndroidManifest.xml")
r_java = os.path.join(base, "src/main/java/com/bokecc/dance/R.java")
classes = os.path.join(target, "classes")

# 1. AARs
lib_res, packages = [], []
for aar in sorted(glob.glob(os.path.join(target, "aar-files", "*.aar"))):
    name = os.path.basename(aar)[:-4]
    out = os.path.join(target, "aar", name)
    if not os.path.isdir(out):
        zipfile.ZipFile(aar).extractall(out)
        for jar in [os.path.join(out, "classes.jar")] + glob.glob(os.path.join(out, "libs", "*.jar")):
            if os.path.isfile(jar):
                with zipfile.ZipFile(jar) as z:
                    z.extractall(classes, [n for n in z.namelist() if not n.startswith("META-INF/")])
    if os.path.isdir(os.path.join(out, "res")) and os.listdir(os.path.join(out, "res")):
        lib_res.append(os.path.join(out, "res"))
        m = re.search(r'package="([^"]+)"', open(os.path.join(out, "AndroidManifest.xml"), encoding="utf-8").read())
        if m and m.group(1) not in packages:
            packages.append(m.group(1))

# 2. public.xml and ids.xml from R.java, for the resources that exist
defined = set()
for f in glob.glob(os.path.join(res_dir, "*", "*")):
    kind = os.path.basename(os.path.dirname(f)).split("-")[0]
    if kind == "values":
        text = open(f, encoding="utf-8").read()
        for tag, name in re.findall(r'<(string|color|dimen|style|attr|integer|bool|array|string-array|integer-array|plurals)\s+name="([^"]+)"', text):
            tag = {"string-array": "array", "integer-array": "array"}.get(tag, tag)
            defined.add((tag, name.replace(".", "_"), name))
    else:
        name = os.path.basename(f).split(".")[0]
        defined.add((kind, name, name))
real_name = {(t, n): r for t, n, r in defined}

entries, kind = [], None
for line in open(r_java, encoding="utf-8"):
    m = re.search(r"static final class (\w+)", line)
    if m:
        kind = m.group(1)
    m = re.search(r"int (\w+) = (0x7f[0-9a-fA-F]{6});", line)
    if m and kind != "styleable":
        entries.append((kind, m.group(1), m.group(2)))

gen = os.path.join(target, "generated-res", "values")
os.makedirs(gen, exist_ok=True)
with open(os.path.join(gen, "ids.xml"), "w", encoding="utf-8") as ids, \
        open(os.path.join(gen, "public.xml"), "w", encoding="utf-8") as pub:
    ids.write("<resources>\n")
    pub.write("<resources>\n")
    for kind, name, value in entries:
        if kind == "id":
            ids.write('    <item type="id" name="%s"/>\n' % name)
            pub.write('    <public type="id" name="%s" id="%s"/>\n' % (name, value))
        elif (kind, name) in real_name:
            pub.write('    <public type="%s" name="%s" id="%s"/>\n' % (kind, real_name[(kind, name)], value))
    ids.write("</resources>\n")
    pub.write("</resources>\n")

# 3. aapt
r_out = os.path.join(target, "generated-sources", "r")
os.makedirs(r_out, exist_ok=True)
cmd = ["aapt", "package", "-f", "-m", "--auto-add-overlay", "-M", manifest,
       "-S", res_dir, "-S", os.path.dirname(gen)]
for r in lib_res:
    cmd += ["-S", r]
cmd += ["-I", "/usr/share/android-framework-res/framework-res.apk", "-J", r_out,
        "-F", os.path.join(target, "resources.ap_"),
        "--extra-packages", ":".join(packages + ["com.ixdatia.libijk"])]
if os.path.isdir(os.path.join(base, "src/main/assets")):
    cmd += ["-A", os.path.join(base, "src/main/assets")]
subprocess.run(cmd, check=True)

# 4. Robolectric's test config
conf = os.path.join(target, "test-classes", "com", "android", "tools")
os.makedirs(conf, exist_ok=True)
with open(os.path.join(conf, "test_config.properties"), "w") as f:
    f.write("android_resource_apk=%s\n" % os.path.join(target, "resources.ap_"))
    f.write("android_merged_manifest=%s\n" % manifest)
    f.write("android_custom_package=com.evdaro.dance\n")
