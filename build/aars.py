#!/usr/bin/env python3
"""Run by exec-maven-plugin in generate-sources, from the project's root.

Maven puts no AAR on a class path, so this unpacks the archives that maven-dependency-plugin copied to
target/aar/main and target/aar/test (classes.jar and libs/*.jar of each AAR, a plain jar whole) into
target/classes and target/test-classes. It then builds the resources with Debian's aapt v1 into
target/res.apk (read by Robolectric), checks the committed R.java's ids against that table, and compiles
one R class per library package, since this aapt writes a single flat R.java.
"""
import glob, io, os, re, shutil, subprocess, sys, zipfile

FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk"
APP_PACKAGE = "com.elvevik.freepsytest"


def install_aapt():
    if shutil.which("aapt") and os.path.exists(FRAMEWORK):
        return
    if os.geteuid() != 0:
        sys.exit("aapt and android-framework-res are missing: run `apt-get install aapt android-framework-res` as root")
    subprocess.run(["apt-get", "update", "-qq"], check=True)
    subprocess.run(["apt-get", "install", "-y", "-qq", "aapt", "android-framework-res"], check=True)


def unpack(archive, classes, res_root):
    """Unpacks the classes of one jar or AAR; returns (package, res folder) of an AAR with resources."""
    name = os.path.basename(archive)
    stamp = os.path.join(classes, ".unpacked-" + name)
    with zipfile.ZipFile(archive) as z:
        if not os.path.exists(stamp):
            jars = [z.read(n) for n in z.namelist() if n == "classes.jar" or re.match(r"libs/.+\.jar$", n)]
            for jar in jars if archive.endswith(".aar") else [open(archive, "rb").read()]:
                zipfile.ZipFile(io.BytesIO(jar)).extractall(classes)
            open(stamp, "w").close()
        if not archive.endswith(".aar") or res_root is None:
            return None
        package = re.search(rb'package="([^"]+)"', z.read("AndroidManifest.xml")).group(1).decode()
        res = os.path.join(res_root, name, "res")
        shutil.rmtree(res, ignore_errors=True)
        for n in z.namelist():
            if n.startswith("res/") and not n.endswith("/"):
                data = z.read(n)
                if n.startswith("res/values") and n.endswith(".xml"):
                    # aapt v1 knows no short <id> form and no API 31 attribute.
                    data = data.replace(b"<id name=", b'<item type="id" name=')
                    data = re.sub(rb'[ \t]*<attr name="android:lStar"\s*/>\s*\n', b"", data)
                path = os.path.join(res_root, name, n)
                os.makedirs(os.path.dirname(path), exist_ok=True)
                open(path, "wb").write(data)
        return package, (res if os.path.isdir(res) else None)


def ids(source, pattern):
    """Maps "type.name" to its id in an R.java."""
    found, kind = {}, None
    for line in open(source, encoding="utf-8"):
        m = re.search(r"class (\w+)", line)
        if m:
            kind = m.group(1)
        m = re.search(pattern, line)
        if m and kind:
            found[kind + "." + m.group(1)] = int(m.group(2), 0)
    return found


def main():
    libraries = []
    for part, classes in (("main", "target/classes"), ("test", "target/test-classes")):
        os.makedirs(classes, exist_ok=True)
        for archive in sorted(glob.glob(f"target/aar/{part}/*")):
            library = unpack(archive, classes, "target/aar-res" if part == "main" else None)
            if library:
                libraries.append(library)
    install_aapt()
    command = ["aapt", "package", "-f", "--auto-add-overlay", "-M", "src/main/AndroidManifest.xml",
               "-I", FRAMEWORK, "-S", "src/main/res", "-F", "target/res.apk", "-J", "target/gen"]
    for _, res in libraries:
        if res:
            command += ["-S", res]
    os.makedirs("target/gen", exist_ok=True)
    subprocess.run(command, check=True)

    generated = "target/gen/R.java"
    table = ids(generated, r"int (\w+)=(0x[0-9a-f]+);")
    committed = ids("src/main/java/" + APP_PACKAGE.replace(".", "/") + "/R.java", r"int (\w+) = (\d+);")
    # A resource that no job uses does not ship, and nothing reads its id.
    drift = [f"{k}: R.java {v:#x}, resource table {table[k]:#x}" for k, v in committed.items() if table.get(k, v) != v]
    if drift:
        sys.exit("R.java ids drift from the resources (src/main/res/values/public.xml):\n" + "\n".join(drift))

    text = open(generated, encoding="utf-8").read()
    sources = []
    for package in sorted({p for p, _ in libraries} - {APP_PACKAGE}):
        path = "target/gen-libraries/" + package.replace(".", "/") + "/R.java"
        os.makedirs(os.path.dirname(path), exist_ok=True)
        open(path, "w", encoding="utf-8").write(text.replace("package " + APP_PACKAGE + ";", "package " + package + ";", 1))
        sources.append(path)
    subprocess.run(["javac", "-nowarn", "-encoding", "UTF-8", "-d", "target/classes"] + sources, check=True)


if __name__ == "__main__":
    main()
